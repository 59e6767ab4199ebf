/*
 * Shows and edits the signed-in user's profile and handles logout, the avatar change, and links to
 * the policy page and About screen. initView binds the views, and then getInfo fills them from
 * values kept by CommonActivity; this order matters because getInfo writes into those views.
 * Saving runs changeInfo, then checkPass, then changeInfoUser, then updateInfoUser, which sends a
 * Volley POST. Those steps share the email, nickname, matKhau and matKhauCf fields. Changing the
 * avatar goes through a chain of activity results: camera or gallery, then the crop intent, then
 * cropImage, which writes a PNG and starts AsyncTaskUploadFile. That task reads the shared file
 * field and hands the server's reply to parseAvatarResponse.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.Utils;
import com.vn.zenrovan.eventbus.OutApp;
import com.vn.zenrovan.eventbus.ShowHideTabBottom;
import com.vn.zenrovan.eventbus.StopPlayAudio;
import com.vn.zenrovan.untilview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view on the screen is routed through the
 * one onClick switch by view id.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	// request codes
	private static final int TAKE_PHOTO = 1;
	/**
	 * The three request codes must stay distinct, because onActivityResult tells the camera, crop
	 * and gallery results apart only by this value.
	 */
	private static final int CROP_PICTURE = 4;
	private static final int SELECT_PICTURE = 1010;

	ImageView icFacebook;
	RoundedImageView imAvatar;
	TextView tvNickName, tvSave;
	private EditText edtEmail, edtNickName, edtPass, edtPassAgain;
	// file upload
	private File file = null;
	/**
	 * Stored email and nickname loaded by getInfo; changeInfo compares the typed values against
	 * them to decide whether the email must be validated.
	 */
	private String emailInfo, nickNameInfo;
	/**
	 * True when the stored login came from Facebook; it locks the form in checkEditInfo and adds a
	 * Facebook logout in logoutApp.
	 */
	private boolean isFacebook;
	/**
	 * Filled by changeInfo and read later by checkPass and updateInfoUser, so those must run after
	 * changeInfo in the same save attempt.
	 */
	String email, nickname, matKhau, matKhauCf;
	/**
	 * Created only in showProgressDialog; it stays null until the first save, so
	 * hideProgressDialog depends on showProgressDialog having run first.
	 */
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells other EventBus subscribers to stop audio as soon as the settings screen opens.
		EventBus.getDefault().post(new StopPlayAudio(true));
		setContentView(R.layout.activity_setting);
		initView();
		immplementAnalytics();
		getInfo();
	}

	/**
	 * Any failure while getting or using the tracker is caught, so the screen still opens without
	 * the screen-view hit.
	 */
	private void immplementAnalytics() {

		try {
			Tracker t = ((VTApp) this.getApplication()).getTracker(VTApp.TrackerName.APP_TRACKER);
			t.setScreenName("Setting");
			t.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The avatar URL is shown only when it is non-empty. The click listener is attached here, but
	 * checkEditInfo has already disabled the avatar for Facebook logins, so taps on it have an
	 * effect only for account logins.
	 */
	private void getInfo() {
		// Get thông tin info và ảnh sau khi login
		emailInfo = CommonActivity.getString("ZENROVAN_IDOL_INFO_EMAIL");
		nickNameInfo = CommonActivity.getString("ZENROVAN_IDOL_INFO_NICKNAME");
		String avatarUser = CommonActivity.getString("ZENROVAN_IDOL_INFO_urlAvatar");
		/* true: dang nhap = fb, false: dang nhap = tai khoan */
		isFacebook = CommonActivity.getBoolean("ZENROVAN_IDOL_IS_Facebook");
		checkEditInfo(isFacebook);
		if (avatarUser != null && !avatarUser.equals("")) {
			VTApp.getImageLoader().displayImage(avatarUser, imAvatar);
		}
		// Click change Avatar
		imAvatar.setOnClickListener(this);
		edtEmail.setText(emailInfo);
		edtNickName.setText(nickNameInfo);
		// username
		tvNickName.setText(nickNameInfo);
	}

	/**
	 * Editing, the avatar picker and Save are all enabled only for account logins. The Facebook
	 * badge is shown only for Facebook logins.
	 */
	private void checkEditInfo(boolean isFacebook) {
		edtEmail.setEnabled(!isFacebook);
		edtNickName.setEnabled(!isFacebook);
		edtPass.setEnabled(!isFacebook);
		edtPassAgain.setEnabled(!isFacebook);
		imAvatar.setEnabled(!isFacebook);
		tvSave.setEnabled(!isFacebook);
		if (isFacebook) {
			icFacebook.setVisibility(View.VISIBLE);
		} else {
			icFacebook.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up and styles every view and wires this activity as the click handler; the avatar's
	 * listener is attached later, in getInfo.
	 */
	private void initView() {

		// icon facebook
		icFacebook = (ImageView) findViewById(R.id.ic_facebook);

		// edittext
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtNickName = (EditText) findViewById(R.id.edt_nick_name);
		edtPass = (EditText) findViewById(R.id.edt_pass);
		edtPassAgain = (EditText) findViewById(R.id.edt_pass_again);
		// avatar
		imAvatar = (RoundedImageView) findViewById(R.id.img_avatar);
		// username
		tvNickName = (TextView) findViewById(R.id.tv_nick_name);

		TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
		TextView policy = (TextView) findViewById(R.id.policy);
		TextView about = (TextView) findViewById(R.id.about);

		tvSave = (TextView) findViewById(R.id.tv_save_);
		/* -------typeface------- */
		tvSave.setTypeface(VTApp.typeface);
		tvNickName.setTypeface(VTApp.typefaceHome);

		tvLogout.setTypeface(VTApp.typeface);
		policy.setTypeface(VTApp.typeface);
		about.setTypeface(VTApp.typeface);

		edtEmail.setTypeface(VTApp.typeface);
		edtNickName.setTypeface(VTApp.typeface);
		edtPass.setTypeface(VTApp.typeface);
		edtPassAgain.setTypeface(VTApp.typeface);

		TextView title = (TextView) findViewById(R.id.tv_title);
		TextView tvTitleInfo = (TextView) findViewById(R.id.tv_title_info);
		TextView txtHoTro = (TextView) findViewById(R.id.txt_ho_tro);
		TextView txtAnhDD = (TextView) findViewById(R.id.txt_anh_doi_dien);
		title.setTypeface(VTApp.typeface);
		tvTitleInfo.setTypeface(VTApp.typeface);
		txtHoTro.setTypeface(VTApp.typeface);
		txtAnhDD.setTypeface(VTApp.typeface);

		ImageView imBack = (ImageView) findViewById(R.id.img_back);
		imBack.setOnClickListener(this);

		tvSave.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		about.setOnClickListener(this);
		policy.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			back();
			break;
		case R.id.img_avatar:
			changeAvatar();
			break;
		case R.id.tv_save_:
			saveInfo();
			break;
		case R.id.policy:
			policy("http://app.example/Policy.html");
			break;
		case R.id.about:
			openAbout();
			break;
		case R.id.tv_logout:
			logoutApp();
			break;
		default:
			break;
		}

		// Runs after every click, whichever view was tapped.
		CommonActivity.hideKeyboard(this);
	}

	private void openAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it.
	 */
	private void policy(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	/**
	 * The Facebook logout, with any error ignored, happens before the confirmation dialog appears;
	 * the stored login is cleared only if the user then confirms.
	 */
	private void logoutApp() {
		if (isFacebook) {
			try {
				LoginManager.getInstance().logOut();// logout fb
			} catch (Exception e) {
			}

		}
		exitApp(1);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * A type of 0 asks to exit and a type of 1 asks to log out; any other value leaves the message
	 * empty. The dialog cannot be cancelled, so only its buttons close it. Confirming a logout
	 * clears the stored login, starts LoginActivity with the LOG_OUT extra over a cleared task,
	 * posts OutApp so subscribers can close, and finishes this screen.
	 */
	private void exitApp(final int type) {
		String title = "";
		if (type == 0) {
			title = getString(R.string.exit_app);
		} else if (type == 1) {
			title = getString(R.string.logout);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				VTApp.numberShowAds = 0;
				if (type == 1) {
					CommonActivity.putInfoWhenLogOut(SettingActivity.this);// clear
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("LOG_OUT", true);
					startActivity(intent);
					EventBus.getDefault().post(new OutApp(true));
					finish();
				}

				if (type == 0) {
					finish();
				}
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Checks for a network connection before validating anything; changeInfoUser checks again just
	 * before sending.
	 */
	private void saveInfo() {
		CommonActivity.hideKeyboard(this);
		if (CommonActivity.isNetworkConnected(this)) {
			changeInfo();
		} else {
			CommonActivity.showToast(this, getString(R.string.no_internet));
		}

	}

	private void changeInfo() {
		email = edtEmail.getText().toString().trim();
		nickname = edtNickName.getText().toString();
		matKhau = edtPass.getText().toString();
		matKhauCf = edtPassAgain.getText().toString();
		// không thay đổi email và nickname
		if (email.equals(emailInfo) && nickname.equals(nickNameInfo)) {
			checkPass();

		} else {
			if (email.equals("") || !Utils.isEmailValid(email)) {
				String mesg = getString(R.string.email_invalid);
				CommonActivity.showToast(this, mesg);
				return;
			} else {
				checkPass();
			}
		}

	}

	/**
	 * When both password fields are empty, the save goes ahead and sends an empty password.
	 * Otherwise the first field needs at least 6 characters and must equal the second. "abc12"
	 * fails on length; "abc123" against "abc124" fails on the match. An empty first field with a
	 * filled second field also fails on length, since 0 < 6.
	 */
	private void checkPass() {
		// không nhập mật khẩu
		if (matKhau.equals("") && matKhauCf.equals("")) {
			changeInfoUser();
		} else {
			// mật khẩu < 6 kí tự
			if (matKhau.length() < 6) {
				String mesg = getString(R.string.error_pass_length);
				CommonActivity.showToast(this, mesg);
				return;
			} else {
				// kiểm tra nhập lại mật khẩu
				if (!matKhau.equals(matKhauCf)) {
					String mesg = getString(R.string.confirm_pass_not_match);
					CommonActivity.showToast(this, mesg);
					return;
				} else {
					changeInfoUser();
				}
			}

		}
	}

	/**
	 * The progress dialog is shown before the request so that both Volley callbacks have a dialog
	 * to dismiss.
	 */
	private void changeInfoUser() {
		if (CommonActivity.isNetworkConnected(this)) {
			showProgressDialog();
			updateInfoUser();

		} else {
			CommonActivity.showToastNoInternet(this);
		}
	}

	/**
	 * Sends the token, nickname, email and password, where the password is an empty string when it
	 * is not being changed. The tag lets the shared queue cancel this screen's requests as a
	 * group.
	 */
	private void updateInfoUser() {
		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("token", VTApp.gToken);
		postParam.put("nickName", nickname);
		postParam.put("email", email);
		postParam.put("password", matKhau);
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.app.example/Loading/updateAccount", postParam, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The dialog is dismissed first, so it closes on every response, even if parsing
				// later throws.
				hideProgressDialog();
				try {
					String status = CommonActivity.parseString(response, "status");
					JSONObject result = CommonActivity.parseJSONObject(response, "result");
					// Two statuses report a duplicate email in result.loi, and each compares
					// against its own literal with different letter case. Only status "200"
					// updates the header and saves the new email and nickname through
					// putStringInfoUpdate. Any other status shows a generic error.
					if (status.equals("97")) {
						if (result.getString("loi").equals("trung_email")) {
							showToast(getString(R.string.email_exits));

						}

					} else if (status.equals("90")) {
						String msg = CommonActivity.parseString(result, "loi");
						if (msg.equals("Trung_email")) {
							CommonActivity.showToast(SettingActivity.this, getString(R.string.email_exits));
						}
					} else if (status.equals("200")) {
						showToast(getString(R.string.change_info));
						// set text
						tvNickName.setText(nickname);
						// lưu lại thay đổi khi ở setting
						CommonActivity.putStringInfoUpdate(email, nickname);
					} else {
						showToast(getString(R.string.error_change_info));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error the dialog is closed and no message is shown.
				hideProgressDialog();

			}
		});
		// Adding request to request queue
		jsObjRequest.setTag("SettingActivity");
		VTApp.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * The "" + mesg concatenation turns a null message into the text "null" instead of throwing.
	 */
	private void showToast(String mesg) {
		Toast.makeText(this, "" + mesg, Toast.LENGTH_LONG).show();
	}

	/**
	 * On status "200" the returned URL is displayed, and it is stored only when non-empty, so an
	 * empty URL never overwrites the saved avatar. Any other status shows an error toast, and
	 * malformed JSON is only logged.
	 */
	private void parseAvatarResponse(String json) {
		try {
			JSONObject response = new JSONObject(json);

			String status = CommonActivity.parseString(response, "status");

			if (status.equals("200")) {
				JSONObject result = CommonActivity.parseJSONObject(response, "result");
				String linkavatar = CommonActivity.parseString(result, "url");
				// setimage
				VTApp.getImageLoader().displayImage(linkavatar, imAvatar);
				CommonActivity.showToast(SettingActivity.this, getString(R.string.update_im_avatar_success));
				if (linkavatar != null && !linkavatar.equals("")) {
					CommonActivity.putString("ZENROVAN_IDOL_INFO_urlAvatar", linkavatar);
				}
			} else {
				CommonActivity.showToast(SettingActivity.this, getString(R.string.error_download_please));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the outer file field when it runs, not when it is created, so cropImage sets file
	 * before execute. The upload runs off the UI thread, and onPostExecute runs back on it.
	 */
	private class AsyncTaskUploadFile extends AsyncTask<Void, Void, String> {
		private Context context;

		/**
		 * Receives the Application context, which is used only for the failure toast.
		 */
		public AsyncTaskUploadFile(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Void... params) {

			return CommonActivity.httpRequest(addEntity(file), "https://upload.app.example/Loading/changeAvatarBackgrountAcount");
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result or the literal "ERROR" counts as a failed upload and skips parsing.
			if (result == null || result.equals("ERROR")) {
				CommonActivity.showToast(context, getString(R.string.error_download_please));
				return;
			}
			parseAvatarResponse(result);
		}
	}

	/**
	 * Builds a multipart body with imageUpload (only when file is non-null), token, and type set
	 * to "1". If a StringBody throws, the exception is logged and the entity is returned without
	 * the parts that follow it.
	 */
	private MultipartEntity addEntity(File file) {
		MultipartEntity mpEntity = new MultipartEntity();
		Charset chars = Charset.forName("UTF-8");

		try {
			ContentBody typeContent = new StringBody("1");
			ContentBody tokenAccount = new StringBody(VTApp.gToken);

			if (file != null) {
				ContentBody cbFile = new FileBody(file);
				mpEntity.addPart("imageUpload", cbFile);
			}

			mpEntity.addPart("token", tokenAccount);
			mpEntity.addPart("type", typeContent);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mpEntity;
	}

	private void showProgressDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loading) + "...");
		// Not cancellable, so the user cannot dismiss it while the update request is pending.
		pDialog.setCancelable(false);
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideProgressDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	private void back() {
		finish();
	}

	private void changeAvatar() {
		dialogUploadImage();
	}

	/**
	 * The click positions match the order of items: 0 opens the camera and 1 opens the gallery.
	 */
	protected void dialogUploadImage() {
		final CharSequence[] items = { getString(R.string.take_photo), getString(R.string.gallery) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_avatar));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {

				switch (position) {
				case 0:
					takeCapture();
					break;
				case 1:
					selectFromGallery();
					break;
				}

				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void selectFromGallery() {
		// The picked image comes back through onActivityResult with the SELECT_PICTURE code.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				SELECT_PICTURE);
	}

	/**
	 * Set by takeCapture and read when the camera result arrives; because EXTRA_OUTPUT is given,
	 * the photo is located from this URI rather than from the returned intent.
	 */
	private Uri mCaptureNewUri;

	/**
	 * Names the target file in the external storage root as Q- plus the current milliseconds plus
	 * .jpg. An existing file with that name is deleted and recreated, so the camera writes into an
	 * empty file. If no camera app exists, the exception is only logged.
	 */
	private void takeCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String file = Environment.getExternalStorageDirectory() + "/Q-" + System.currentTimeMillis() + ".jpg";
		File newfile = new File(file);
		if (newfile.exists()) {
			newfile.delete();
			try {
				newfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				newfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		mCaptureNewUri = Uri.fromFile(newfile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureNewUri);
		try {
			intent.putExtra("return-data", true);

			startActivityForResult(intent, TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO:
				performCrop_(mCaptureNewUri);
				break;
			case CROP_PICTURE:
				cropImage(data);
				break;
			case SELECT_PICTURE:
				Uri selectedImageUri;
				if (data != null) {
					selectedImageUri = data.getData();
				} else
					selectedImageUri = null;
				performCrop_(selectedImageUri);
				break;
			}
		}
	}

	/**
	 * Takes the cropped bitmap from the "data" extra, which is there because performCrop_ sets
	 * return-data. It saves the bitmap into the shared file field and then starts the upload.
	 */
	private void cropImage(Intent data) {
		Bundle extrasCrop = null;
		if (data != null)
			extrasCrop = data.getExtras();
		if (extrasCrop != null && extrasCrop.getParcelable("data") != null) {
			Bitmap bitmap = extrasCrop.getParcelable("data");// get bitmap
			file = bitmapToFile(bitmap);
			if (file != null) {
				AsyncTaskUploadFile asyncTaskUploadFile = new AsyncTaskUploadFile(getApplication());
				asyncTaskUploadFile.execute();
			}

		}
	}

	/**
	 * Writes the bitmap as a PNG named avata_ plus the current milliseconds in the public Pictures
	 * folder. PNG is lossless, so the quality argument of 0 has no effect. The File is returned
	 * even if writing failed, since it is created before the try block.
	 */
	private File bitmapToFile(Bitmap bitmap) {

		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File f = new File(path, "avata_" + System.currentTimeMillis() + ".png");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmapdata = bos.toByteArray();
		FileOutputStream fos;
		try {
			f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.flush();
			fos.close();
			BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Asks for a square crop (1:1) scaled to 180 by 180 pixels, returned as a bitmap in the result
	 * extras. If no app handles the crop action, a short toast is shown instead.
	 */
	private void performCrop_(Uri picUri) {
		try {
			// call the standard crop action intent (the user device may not support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 180);
			cropIntent.putExtra("outputY", 180);
			cropIntent.putExtra("scale", true);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, CROP_PICTURE);
		} catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "This device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Posted on every stop, which includes moments when the camera or crop activity covers
		// this screen, so subscribers show the bottom tabs again.
		EventBus.getDefault().post(new ShowHideTabBottom(true));
		CommonActivity.hideKeyboard(this);
	}
}
