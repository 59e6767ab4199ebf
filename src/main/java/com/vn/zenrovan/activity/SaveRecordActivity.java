/*
 * Screen for saving a finished recording: the user sets a public flag and a caption, optionally
 * picks a cropped avatar, then uploads these fields as a multipart form. onCreate reads the score,
 * point count, video flag and mix-file path from the launching intent. The Save button checks that
 * the mix file exists and that a token is present, then runs UploadFileToServer. That task builds
 * the form through addEntity on a worker thread, reports progress to the shared progressDialog,
 * and passes the reply to parseResult. On success the record id and mix path go to UploadService
 * and the screen closes. The avatar chain is dialog, then camera or gallery, then a crop intent,
 * then a PNG file that addEntity attaches.
 */
package com.vn.zenrovan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.background.UploadService;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomMultiPartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick switch handles every tappable view, because each view registers this activity
 * as its listener in initView.
 */
public class SaveRecordActivity extends Activity implements View.OnClickListener {

	private TextView mTvNickName, mTvSongName;

	/**
	 * score comes only from the intent extras; isPublic starts false and is changed only by
	 * checkPolicy.
	 */
	private float score;
	private boolean isPublic, isVideo;

	/**
	 * Becomes true only after bitmap2File has fully written the cropped avatar, and it gates the
	 * "avatar" part in addEntity.
	 */
	boolean isChonAvata = false;
	private File finalFile;
	ProgressDialog progressDialog;

	/**
	 * Holds the file URI handed to the camera, so the result for request code 1 can crop that file
	 * instead of reading the returned intent.
	 */
	private Uri mCaptureNewUri;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored nickname on every return to the foreground, so a nickname saved
		// while away (for example on the login screen) is shown.
		String nickNameUser = CommonActivity
				.getString("ZENROVAN_IDOL_INFO_NICKNAME");
		if (nickNameUser != null && mTvNickName != null) {
			mTvNickName.setText(nickNameUser);
		}
	}

	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_record);

		initView();
		// With no extras, score and pepsiPoint stay 0, isVideo stays false and userMixFilePath
		// stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			score = bundle.getFloat("SCORE");
			pepsiPoint = bundle.getInt("PEPSI_POINT", 0);
			isVideo = bundle.getBoolean("IS_VIDEO_RECORD", false);
			userMixFilePath = bundle.getString("USER_MIX_FILE_PATH");
		}
	}

	private EditText edtCaption;

	private void initView() {
		mTvNickName = (TextView) findViewById(R.id.tvNickName);
		mTvSongName = (TextView) findViewById(R.id.tvSongName);
		TextView txtTop = (TextView) findViewById(R.id.txtTop);
		TextView txtCongKhai = (TextView) findViewById(R.id.txtCongKhai);

		Button btnHuy = (Button) findViewById(R.id.button1);
		Button btnLuu = (Button) findViewById(R.id.button2);

		imAvatarSave = (ImageView) findViewById(R.id.imAvatarSave);
		edtCaption = (EditText) findViewById(R.id.edtCaption);
		imAvatarSave.setOnClickListener(this);
		btnHuy.setOnClickListener(this);
		btnLuu.setOnClickListener(this);

		lnShare = (LinearLayout) findViewById(R.id.LnShare);
		lnShare.setOnClickListener(this);
		imCheckPublic = (ImageView) findViewById(R.id.imCheckPublic);
		imCheckPublic.setOnClickListener(this);
		// Draws the unchecked icon so it matches the initial isPublic value of false.
		setBackg(false);

		btnHuy.setTypeface(VTApp.typeface);
		btnLuu.setTypeface(VTApp.typeface);
		mTvNickName.setTypeface(VTApp.typeface);
		mTvSongName.setTypeface(VTApp.typeface);
		txtTop.setTypeface(VTApp.typeface);
		edtCaption.setTypeface(VTApp.typeface);
		txtCongKhai.setTypeface(VTApp.typeface);

		String nickNameUser = CommonActivity
				.getString("ZENROVAN_IDOL_INFO_NICKNAME");
		String songName = CommonActivity
				.getString("ZENROVAN_IDOL_NAME_SONG_SAVE");
		mTvSongName.setText(songName);
		mTvNickName.setText(nickNameUser);
	}

	private void setBackg(boolean isPolicy) {
		if (isPolicy)
			imCheckPublic.setBackgroundResource(R.mipmap.ic_check);
		else
			imCheckPublic.setBackgroundResource(R.mipmap.ic_uncheck);
	}

	private ImageView imCheckPublic;

	private String userMixFilePath;
	private File fileBgAlbum;

	private ImageView imAvatarSave;

	long totalSize = 0;

	private LinearLayout lnShare;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imCheckPublic:
			checkPolicy();
			break;
		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			// Confirms the mix file is on disk before starting any login check or upload.
			File file = new File(userMixFilePath);
			if (file.exists())
				saveRecord();
			else
				CommonActivity.showToast(
						SaveRecordActivity.this,
						getString(R.string.record_file_not_found));
			break;
		case R.id.LnShare:
			checkPolicy();
			break;
		case R.id.imAvatarSave:
			dialogUploadImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Both the checkbox and the share row call this, so tapping either one flips the same flag and
	 * redraws the icon.
	 */
	private void checkPolicy() {
		if (isPublic)
			isPublic = false;
		else
			isPublic = true;
		setBackg(isPublic);
	}

	private void saveRecord() {
		// An empty global token sends the user to LoginActivity without uploading, so Save must be
		// tapped again after logging in.
		if (VTApp.gToken.equals("")) {
			Intent intent = new Intent(SaveRecordActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			new UploadFileToServer().execute();
		}

	}

	private int pepsiPoint;

	/**
	 * Branches on the "status" string: "200" passes the "result" object to thanhCong; "90" and
	 * "111" keep the dialog open but make it closable; any other status closes it. A reply with no
	 * "status" key falls into the catch, which also closes the dialog.
	 */
	private void parseResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if (status.equals("90")) {
				// The dialog was created non-cancelable, so enabling cancel and adding an OK
				// button is what lets the user close it after a failure.
				progressDialog.setMessage("Uploading Failed");
				progressDialog.setCancelable(true);

				progressDialog.setProgress(0);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				CommonActivity.showToast(this,
						getString(R.string.upload_failed));
			} else if (status.equals("200")) {
				JSONObject resultJS = jsonObject.getJSONObject("result");

				if (resultJS != null)
					thanhCong(resultJS);
			}

			else if (status.equals("111")) {
				progressDialog
						.setMessage(getString(R.string.save_record_refused));
				progressDialog.setCancelable(true);
				progressDialog.setTitle(getString(R.string.notification));

				progressDialog.setProgress(0);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				CommonActivity.showToast(this,
						getString(R.string.upload_failed));
			} else {
				dismissProgressDialog();
				CommonActivity.showToast(this,
						getString(R.string.upload_failed));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("UploadVideo", "JSONException: ERROR" + e.toString());
			dismissProgressDialog();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void thanhCong(JSONObject result) {
		try {
			idRecord = result.getString("recordId");
			linkShare = result.getString("linkShare");
			startService();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dismissProgressDialog();
	}

	/**
	 * This no-argument overload wraps Context.startService(Intent). finish() follows right after,
	 * so the service carries on with the mix file once this screen is gone.
	 */
	public void startService() {
		Intent intent = new Intent(SaveRecordActivity.this, UploadService.class);
		intent = putDataService(intent);
		startService(intent);
		finish();
	}

	/**
	 * The service receives the local mix path and the server-assigned record id; idRecord is still
	 * "" unless thanhCong has parsed it.
	 */
	private Intent putDataService(Intent intent) {
		intent.putExtra("userMixFilePath", userMixFilePath);
		intent.putExtra("idRecord", idRecord);

		return intent;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void dismissProgressDialog() {
		// isDestroyed() exists only from API 17. The check uses it above 17 and falls back to
		// isFinishing() otherwise, so a dialog is never dismissed on a window that is already
		// gone.
		if (Build.VERSION.SDK_INT > 17) {
			if (!isDestroyed() && progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		} else {
			if (!isFinishing() && progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	private String idRecord = "", linkShare = "";

	// Builds the multipart form for saving the record
	private CustomMultiPartEntity addEntity(CustomMultiPartEntity mpEntity) {
		// The server receives both flags as 0 or 1 rather than as booleans.
		int mPublic = 0;
		if (isPublic) {
			mPublic = 1;
		}
		int mVideo = 0;
		if (isVideo)
			mVideo = 1;

		String songId = CommonActivity.getString("SONG_ID_THU_AM");
		String mLength = "";
		String scorestr = String.valueOf(score);
		String caption = edtCaption.getText().toString();
		if (caption == null)
			caption = "";
		// The caption is turned into UTF-8 bytes and then Base64, so non-ASCII text travels as
		// plain ASCII. For example, "hi" gives bytes 0x68 0x69, which encode to "aGk=" followed by
		// the newline that Base64.DEFAULT appends.
		byte[] data = new byte[0];
		try {
			data = caption.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		String base64 = Base64.encodeToString(data, Base64.DEFAULT);
		// Base64 output is pure ASCII, so decoding its bytes as UTF-8 returns the same text.
		String encodedCaption = new String(base64.getBytes(),
				Charset.forName("UTF-8"));
		Charset utf8 = Charset.forName("UTF-8");
		try {
			ContentBody tokenAccount = new StringBody(VTApp.gToken);
			ContentBody mscore = new StringBody("" + scorestr);
			ContentBody pepsiPointBody = new StringBody("" + pepsiPoint);
			ContentBody video = new StringBody("" + mVideo);
			ContentBody mTokenSong = new StringBody(songId);
			ContentBody typeSongBody = new StringBody("" + VTApp.programId);
			ContentBody mpublic = new StringBody("" + mPublic);
			ContentBody mlength = new StringBody("" + mLength);
			StringBody bodyStr = new StringBody(encodedCaption, utf8);

			// Both conditions are needed: bitmap2File returns a file even when writing fails, and
			// in that case only isChonAvata records the failure.
			if (fileBgAlbum != null) {
				ContentBody cbFileAlbum = new FileBody(fileBgAlbum);
				if (isChonAvata)
					mpEntity.addPart("avatar", cbFileAlbum);
			}
			mpEntity.addPart("token", tokenAccount);
			mpEntity.addPart("score", mscore);
			mpEntity.addPart("point", pepsiPointBody);
			mpEntity.addPart("video", video);
			mpEntity.addPart("songId", mTokenSong);
			mpEntity.addPart("caption", bodyStr);
			mpEntity.addPart("typeSongId", typeSongBody);
			mpEntity.addPart("public", mpublic);
			mpEntity.addPart("length ", mlength);
		} catch (UnsupportedEncodingException e) {
			Log.d("SaveRecordActivity",
					"UnsupportedEncodingException : " + e.toString());
		}

		return mpEntity;
	}

	/**
	 * Background Async task to upload the record to server
	 * */
	private class UploadFileToServer extends
			AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is built on the UI thread before the background work starts. It is stored
			// in the field so parseResult and dismissProgressDialog can reach it later.
			progressDialog = createDialog();
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Values run from 0 to 100, which matches the dialog's default maximum of 100.
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		private String uploadFile() {

			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// Float division keeps the fraction from truncating to zero. For
							// example, 512 of 2048 bytes gives 0.25 * 100 = 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			// totalSize is computed before httpRequest sends anything, so every transferred
			// callback divides by the real length rather than 0.
			totalSize = addEntity(multipartContent).getContentLength();
			return CommonActivity.httpRequest(multipartContent,
					"https://upload.app-host.example/save/saveRecorder");
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("SaveRecordActivity", "onPostExecute Save: " + result);
			// A null reply skips parseResult and leaves the dialog as it is.
			if (result != null) {
				parseResult(result);
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Non-cancelable, so the back button cannot hide the dialog while the upload is running.
	 */
	private ProgressDialog createDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Uploading ...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	protected void dialogUploadImage() {
		// The item order fixes the positions the listener relies on: 0 is the camera and 1 is the
		// gallery.
		final CharSequence[] items = { getString(R.string.take_photo), getString(R.string.gallery) };
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_avatar));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				switch (position) {
				case 0:
					takeCapture();
					break;
				case 1:
					selectFromGallery();
					break;
				default:
					break;
				}
				alert.dismiss();
			}
		});
		alert = builder.create();
		alert.show();

	}

	private void selectFromGallery() {
		finalFile = null;
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				1010);
	}

	private void takeCapture() {
		finalFile = null;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamped name gives each capture a new file; if a file with that name exists it is
		// deleted and recreated empty.
		String file = Environment.getExternalStorageDirectory() + "/Q-"
				+ System.currentTimeMillis() + ".jpg";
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
			startActivityForResult(intent, 1);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Gallery (1010) and camera (1) results both go to the crop
		// step, and the crop result (4) goes to cropImage.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1010:
				Uri selectedImageUri = null;
				// A gallery result without data passes a null URI on to the crop intent.
				if (data != null) {
					selectedImageUri = data.getData();
				}
				performCrop_(selectedImageUri);
				break;

			case 1:
				performCrop_(mCaptureNewUri);
				break;

			case 4:
				cropImage(data);
				break;

			}
		}

	}

	/**
	 * Because performCrop_ asks for return-data, the crop activity returns the bitmap in the
	 * "data" extra. When it is missing, fileBgAlbum and the avatar view keep their previous
	 * values.
	 */
	private void cropImage(Intent data) {
		Bitmap bitmap;
		Bundle extrasCrop = null;
		if (data != null) {
			extrasCrop = data.getExtras();
		}
		if (extrasCrop != null && extrasCrop.getParcelable("data") != null) {
			bitmap = extrasCrop.getParcelable("data");
			fileBgAlbum = bitmap2File(bitmap);
		}
	}

	/**
	 * Writes the bitmap as a timestamped PNG in the public Pictures directory; the quality
	 * argument has no effect for lossless PNG.
	 */
	private File bitmap2File(Bitmap bitmap) {
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File f = new File(path, "avata_" + System.currentTimeMillis() + ".png");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmapdata = bos.toByteArray();

		// write the bytes in file
		FileOutputStream fos;
		try {
			f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.flush();
			fos.close();
			// This flag is set only after the write, flush and close all succeed; any exception
			// clears it instead.
			isChonAvata = true;
			BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
			imAvatarSave.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			isChonAvata = false;
		}

		return f;
	}

	/**
	 * Requests a square 1:1 crop scaled to 180 by 180 pixels and returned inline, which cropImage
	 * then reads under request code 4.
	 */
	private void performCrop_(Uri picUri) {
		try {

			Intent cropIntent = new Intent("com.android.camera.action.CROP");

			cropIntent.setDataAndType(picUri, "image/*");

			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 180);
			cropIntent.putExtra("outputY", 180);
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, 4);

		}
		catch (ActivityNotFoundException anfe) {

			// On a device with no crop handler the user sees this toast and the avatar is left
			// unchanged.
			Toast toast = Toast
					.makeText(getApplicationContext(),
							"This device doesn't support the crop action!",
							Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
