/*
 * Runs the login screen: email/password sign-in, Facebook sign-in, a forgotten-password dialog and
 * a link to registration, all talking to the backend through Volley requests queued on
 * VTApp.mRequestQueue. Facebook login goes LoginManager, then registerWithServer (Graph "me"
 * request), then loginFacebook (POST to the backend). Email login goes loginWithServer, then
 * loginToService. Both success paths meet in parseResponse, which stores the token and account id,
 * replaces the saved follow list and then leaves the screen. The isLogout flag from the launching
 * intent decides whether leaving means opening MainActivity or just finishing back to the caller,
 * and every request carries the TAG so onDestroy can cancel pending ones.
 */
package com.vn.zenrovan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.VTApp.TrackerName;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.Utils;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.AccountFolow;
import com.vn.zenrovan.model.FacebookObj;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Login form inputs, bound in initView; they must not be read before onCreate has called
	 * setContentView and initView.
	 */
	private EditText edtUserName, edtPassword;
	/**
	 * Progress spinner shown only around the email/password request; it is built non-cancelable so
	 * the user cannot dismiss it while the request runs.
	 */
	private ProgressDialog pDialog;
	/**
	 * Created at the end of onCreate; it is only used from response handlers, which run after
	 * onCreate returns.
	 */
	DatabaseHandler dbHandler;
	/**
	 * Receives Facebook login results; onActivityResult must forward to it, or the callback
	 * registered in onCreate never fires.
	 */
	private CallbackManager callbackManager;
	/**
	 * Written by the Graph callback in registerWithServer and read again by the backend response
	 * listener in loginFacebook, so they carry the Facebook profile across the two asynchronous
	 * steps.
	 */
	private String nameFace, emailFace, avatarFace;
	/**
	 * Forgot-password dialog; kept as a field so sendToServer can dismiss it after validation
	 * passes.
	 */
	Dialog dialog;
	/**
	 * Taken from the "LOG_OUT" extra and false when absent; when true, a successful login starts
	 * MainActivity, otherwise the activity just finishes and returns to whoever opened it.
	 */
	private boolean isLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which Android rejects otherwise;
		// initView in turn must follow setContentView, because findViewById needs the inflated
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		immplementAnalytics();
		setContentView(R.layout.activity_login);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isLogout = bundle.getBoolean("LOG_OUT", false);
			Log.d(TAG, "bundle lg fb isLogout = " + isLogout);
		}
		initView();
		// The SDK is initialised before the CallbackManager and LoginManager are used just below.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d(TAG, "LoginResult :" + loginResult);
						// A successful Facebook login only yields an access token; the profile
						// fields still have to be fetched before the backend can be called.
						registerWithServer(loginResult);

					}

					@Override
					public void onCancel() {
						Log.d(TAG, "onCancel");
					}

					@Override
					public void onError(FacebookException exception) {
						Log.d(TAG, "exception = " + exception.toString());
					}
				});
		// Logs the Base64 signature hash at startup; nothing else in this class uses the value.
		getKeyFace();
		dbHandler = new DatabaseHandler(this);
	}

	/**
	 * Implement analytics
	 */
	private void immplementAnalytics() {
		// Analytics failures are caught and printed so they cannot abort onCreate.
		try {
			Tracker t = ((VTApp) this.getApplication())
					.getTracker(TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("Login");
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * start login with facebook
	 */
	private void loginWithFace() {
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "user_friends", "email"));
	}

	/**
	 * register withh server
	 * 
	 * @param loginResult
	 */
	private void registerWithServer(LoginResult loginResult) {
		Bundle parameters = new Bundle();
		// Only these fields are returned by the Graph "me" call; email can be absent if the user
		// withheld that permission.
		parameters.putString("fields",
				"id, name, email,gender, birthday, link");
		GraphRequest request = GraphRequest.newMeRequest(
				loginResult.getAccessToken(), new GraphJSONObjectCallback() {

					@Override
					public void onCompleted(final JSONObject json,
							GraphResponse response) {
						if (response.getError() != null) {
							System.out.println("ERROR");
							Log.d(TAG, "response lg fb ERROR = ");
						} else {
							System.out.println("Success");
							Log.d(TAG, "response lg fb Success = ");
							System.out.println("JSON Result" + json);
							String facebookId = CommonActivity.parseString(
									json, "id");
							nameFace = CommonActivity.parseString(json,
									"name");
							String gender = CommonActivity.parseString(json,
									"gender");
							String link = CommonActivity.parseString(json,
									"link");
							emailFace = CommonActivity
									.parseString(json, "email");
							Log.d(TAG,
									"%%%%%%%%%%%%%%%%%%%%%%%%% email %%%%%%%%%%%%%% = "
											+ emailFace);
							// The avatar is not part of the response; it is built from the id,
							// e.g. id 123 gives the graph.facebook.com/123/picture?type=large URL.
							avatarFace = "https://graph.facebook.com/"
									+ facebookId + "/picture?type=large";
							FacebookObj facebookObj = new FacebookObj(
									facebookId, nameFace, gender, link, emailFace);
							facebookObj.setAvatarFace(avatarFace);
							// The network check comes after the Graph call has already succeeded,
							// so it only guards the backend POST.
							if (CommonActivity.isNetworkConnected(LoginActivity.this)) {
								loginFacebook(facebookObj);
							} else {
								CommonActivity
										.showToastNoInternet(LoginActivity.this);
							}
						}
					}

				});
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		CommonActivity.hideKeyboard(this);
	}

	private final static String TAG = "LoginActivity";

	private final static int CODE_BACK_LOGIN = 1080;

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");

	}

	/**
	 * init view
	 */
	private void initView() {
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		TextView mTvRegister = (TextView) findViewById(R.id.tvRegister);
		TextView mTvForgetPass = (TextView) findViewById(R.id.tvForgetPass);
		mTvRegister.setOnClickListener(this);
		mTvForgetPass.setOnClickListener(this);
		ImageView imBack = (ImageView) findViewById(R.id.btnBack);
		imBack.setOnClickListener(this);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.text_loading) + "...");
		pDialog.setCancelable(false);
	}

	/**
	 * login with facebook
	 * 
	 * @param facebookObj
	 */
	private void loginFacebook(final FacebookObj facebookObj) {
		String LOGIN_FACEBOOK_URL = "https://api.music-app.example/canhan/LoginFacebook";
		int gioiTinh;
		// Only "male", "nam" and "Male" map to 1; any other value, including "MALE" or an empty
		// string, maps to 0.
		if (facebookObj.getGender().equals("male")
				|| facebookObj.getGender().equals("nam")
				|| facebookObj.getGender().equals("Male")) {
			gioiTinh = 1;
		} else {
			gioiTinh = 0;
		}
		// Birthday is always sent as 0 even though the Graph request asked for it.
		long birtDay = 0L;
		String android_id = Secure
				.getString(getContentResolver(), Secure.ANDROID_ID);
		Map<String, String> postParam = new HashMap<String, String>();
		// The "" + prefix turns each value into a string; a null value becomes the literal text
		// "null", e.g. a missing email is posted as v_email=null.
		postParam.put("facebookId", "" + facebookObj.getFacebookId());
		postParam.put("nicknameFacebook", "" + facebookObj.getName());
		postParam.put("v_gender", "" + gioiTinh);
		postParam.put("v_deviceId", "" + android_id);
		postParam.put("v_email", "" + facebookObj.getEmail());
		postParam.put("v_birthday", "" + birtDay);
		postParam.put("avatar", "" + facebookObj.getAvatarFace());
		Log.d(TAG, postParam.toString());
		CustomRequest jsObjRequest = new CustomRequest(Method.POST,
				LOGIN_FACEBOOK_URL, postParam,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response lg fb received");
						// Non-200 statuses and network errors are only logged; the Facebook path
						// shows no message to the user.
						if (CommonActivity.parseInt(response, "status") == 200) {
							// These store the Facebook name, email and avatar first; if the
							// backend returns an info object, getInfoAccount then overwrites them
							// with the server's values, so this order matters.
							CommonActivity.putStringInfoUpdate(emailFace, nameFace);
							CommonActivity.putStringInfo(getApplicationContext(), avatarFace, "");
							parseResponse(response, true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d(TAG, "response lg fb arg0 = " + arg0);
					}
				});
		jsObjRequest.setTag(TAG);
		VTApp.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * parse reponse
	 * 
	 * @param response
	 * @param isFacebook
	 */
	private void parseResponse(JSONObject response, boolean isFacebook) {
		// The login type is saved before success is checked, so it is stored even when the backend
		// refuses the login.
		CommonActivity.putBoolen("ZENROVAN_IDOL_IS_Facebook", isFacebook);
		JSONObject jsonObject = CommonActivity.parseJSONObject(response,
				"result");
		// Because parseBoolean defaults to true, a result object without a "success" key is
		// treated as a successful login.
		boolean isSuccess = parseBoolean(jsonObject, "success");
		if (!isSuccess) {
			String mess = getString(R.string.txt_show_error_user_pass);
			CommonActivity.showToast(this, mess);
		} else {
			JSONObject info = null;
			if (jsonObject != null) {
				info = CommonActivity.parseJSONObject(jsonObject, "info");
			}
			// Both parts are optional: a missing info object skips storing credentials, and an
			// empty or missing following array leaves the saved follow list untouched.
			JSONArray jsonArray = CommonActivity.parseJsonArray(jsonObject,
					"following");
			if (info != null) {
				getInfoAccount(info);
			}
			if (jsonArray != null && jsonArray.length() > 0) {
				getArrFollowing(jsonArray);
			}
			Log.d(TAG, "parseResponse isLogout = " + isLogout);
			if (isLogout) {
				goToApp();
			} else {
				finish();
			}
		}
	}

	/**
	 * parse boolean, true when the key is missing
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	private boolean parseBoolean(JSONObject jsonObject, String key) {
		// Starting at true is what makes a missing or non-boolean key count as success.
		boolean value = true;
		try {
			value = jsonObject.getBoolean(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * get infomation acount
	 * 
	 * @param info
	 */
	private void getInfoAccount(JSONObject info) {
		String token = CommonActivity.parseString(info, "token");
		String userid = CommonActivity.parseString(info, "accountId");
		String avatar = CommonActivity.parseString(info, "avatar");
		// Falls back to "linkavatar" when "avatar" is null or empty.
		if (avatar == null || avatar.equals("")) {
			avatar = CommonActivity.parseString(info, "linkavatar");
		}
		String imageBackground = CommonActivity.parseString(info, "imageBackground");
		String nickName = CommonActivity.parseString(info, "nickname");
		String email = CommonActivity.parseString(info, "email");
		parseLong(info, "birthday");
		CommonActivity.parseString(info, "gender");
		CommonActivity.parseString(info, "tel");
		Log.d("Login", "1");
		// Credentials go both to the process-wide VTApp globals, for immediate use, and to
		// persistent storage under the ZENROVAN_IDOL_* keys.
		VTApp.gAccountId = userid;
		VTApp.gToken = token;
		CommonActivity.putString("ZENROVAN_IDOL_TOKEN_USER", token);
		CommonActivity.putString("ZENROVAN_IDOL_USER_ID", userid);
		CommonActivity.putStringInfo(getApplicationContext(), avatar, imageBackground);
		CommonActivity.putStringInfoUpdate(email, nickName);
		String mess = getString(R.string.txt_login_sucess);
		CommonActivity.showToast(this, mess);
	}

	/**
	 * parseLong
	 * 
	 * @param info
	 * @param string
	 * @return
	 */
	private long parseLong(JSONObject info, String string) {
		// Returns 0 when the key is missing or not a number.
		long bt = 0;
		try {
			bt = info.getLong(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bt;
	}

	/**
	 * get arr following
	 * 
	 * @param jsonArray
	 */
	private void getArrFollowing(JSONArray jsonArray) {
		List<AccountFolow> listAccountFolows = new ArrayList<AccountFolow>();
		// Entries that are not objects or lack "accountId" are skipped; if every entry fails, an
		// empty list is passed on and the table is still cleared.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				String accountId = ((JSONObject) jsonArray.get(i))
						.getString("accountId");
				AccountFolow accountFolow = new AccountFolow(
						accountId);
				listAccountFolows.add(accountFolow);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		insertAccountFolow(listAccountFolows);
	}

	/**
	 * execute database
	 * 
	 * @param listAccountFolows
	 */
	private void insertAccountFolow(List<AccountFolow> listAccountFolows) {
		// The stored follow list is replaced, not merged: all rows are deleted before the new ids
		// are added.
		dbHandler.deleteAllAccountFollow();
		for (int i = 0; i < listAccountFolows.size(); i++) {
			AccountFolow accountFollow = listAccountFolows.get(i);
			dbHandler.addAccountFolow(accountFollow.getAccountFolow());
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; ids without a case are ignored.
		switch (v.getId()) {
		case R.id.btnLogin:
			loginWithServer();
			break;
		case R.id.btnLoginWithFace:
			Log.d(TAG, "btnLoginWithFace click");
			loginWithFace();
			break;
		case R.id.tvRegister:
			register();
			break;
		case R.id.tvForgetPass:
			forgetPassword();
			break;
		case R.id.btnBack:
			// The back arrow just finishes, without starting MainActivity even when isLogout is
			// set.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * forget password user, (if the user forget password)
	 */
	private void forgetPassword() {
		// A new dialog is built on each call and replaces the field, so sendToServer always
		// dismisses the most recently opened one.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_forget_password);
		dialog.setTitle(getString(R.string.txt_show_forget_pass));
		TextView txt_title = (TextView) dialog.findViewById(R.id.title_dialog);
		final EditText edtEmail = (EditText) dialog.findViewById(R.id.edt_email);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnSend = (Button) dialog.findViewById(R.id.btn_send);

		edtEmail.setTypeface(VTApp.typeface);
		btnSend.setTypeface(VTApp.typeface);
		btnCancel.setTypeface(VTApp.typeface);
		txt_title.setTypeface(VTApp.typefaceHome);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				CommonActivity
						.hideKeyboard(LoginActivity.this);
			}
		});
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				send(edtEmail.getText().toString());
				CommonActivity
						.hideKeyboard(LoginActivity.this);
			}
		});
		dialog.show();
	}

	/**
	 * send password to server
	 * 
	 * @param email
	 */
	private void send(String email) {
		// Empty input and invalid format get separate messages; the dialog stays open in both
		// cases, because only sendToServer dismisses it.
		if (!email.equals("")) {
			if (Utils.isEmailValid(email)) {
				sendToServer(email);
			} else {
				String mesg = getString(R.string.txt_show_error_email_invalid);
				showToast(mesg);
			}
		} else {
			String mesg = getString(R.string.txt_show_email_empty);
			showToast(mesg);
		}
	}

	/**
	 * show toast
	 * 
	 * @param mesg
	 */
	private void showToast(String mesg) {
		Toast toast = Toast.makeText(this, "" + mesg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * send to server
	 * 
	 * @param email
	 */
	private void sendToServer(String email) {
		dialog.dismiss();
		String url = "https://api.music-app.example/ForgetPassword/init" + "?email=" + Uri.encode(email);
		CustomRequest jsObjRequest = new CustomRequest(Method.GET, url, null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("response", "response quen mk = " + response);
						parseforgetPass(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d("arg0", "arg0 quen mk = " + arg0.toString());
					}
				});
		jsObjRequest.setTag(TAG);
		VTApp.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * parse forget pass
	 * 
	 * @param response
	 */
	private void parseforgetPass(JSONObject response) {
		String status = CommonActivity.parseString(response, "status");
		// Status is compared as text: "200" reports the mail was sent, "90" reports an unknown
		// email in the same dialog, and anything else only shows a toast.
		if (status.equals("200")) {
			showDialogSucess(getString(R.string.text_show_forget_send_password_success));
		} else if (status.equals("90")) {
			showDialogSucess(getString(R.string.text_show_forget_send_password_email_not_exist));
		} else {
			String mess = this
					.getString(R.string.text_show_forget_send_password_fails);
			showToast(mess);
		}
	}

	/**
	 * show dilog sucess
	 * 
	 * @param mess
	 */
	private void showDialogSucess(String mess) {
		// The title always uses the success title string, including for the "email not exist"
		// message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.text_show_forget_send_password_success_title))
				.setMessage(mess).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alertOk = builder.create();
		alertOk.show();
	}

	/**
	 * register
	 */
	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		// The request code lets onActivityResult tell the registration result apart from results
		// forwarded to Facebook.
		startActivityForResult(intent, CODE_BACK_LOGIN);
	}

	/**
	 * login with server
	 */
	private void loginWithServer() {
		String email = edtUserName.getText().toString();
		String pass = edtPassword.getText().toString();
		// Only the email is validated; an empty password is still sent.
		if (!email.equals("") && Utils.isEmailValid(email)) {
			if (CommonActivity.isNetworkConnected(this)) {
				loginToService(email, pass);
			} else {
				CommonActivity.showToastNoInternet(this);
			}
		} else {
			String mesg = getString(R.string.txt_show_error_email_invalid);
			CommonActivity.showToast(this, mesg);
		}
	}

	/**
	 * login to service
	 * 
	 * @param user
	 * @param password
	 */
	private void loginToService(String user, String password) {
		showProgressDialog();
		String SIGNIN_URL = "https://api.music-app.example/canhan/LoginTelEmail";
		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("email", "" + user);
		postParam.put("password", "" + password);
		CustomRequest jsObjRequest = new CustomRequest(Method.POST,
				SIGNIN_URL, postParam,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The spinner is hidden first in both the success and error listeners, so
						// it never stays up after a response.
						hideProgressDialog();
						Log.d(TAG, "***********response*********");
						int status = CommonActivity.parseInt(response,
								"status");
						// A 200 status only means the request was handled; parseResponse still
						// checks result.success before treating the login as valid.
						if (status == 200) {
							parseResponse(response, false);
						} else {
							String mess = getString(R.string.txt_show_error_login_server);
							CommonActivity.showToast(LoginActivity.this, mess);
							Log.d("TAG",
									"****************** Login false ***************************** = "
											+ status);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						hideProgressDialog();
						String mess = getString(R.string.txt_show_error_login);
						CommonActivity.showToast(LoginActivity.this, mess);
					}
				});
		jsObjRequest.setTag(TAG);
		VTApp.mRequestQueue.add(jsObjRequest);
	}

	/**
	 * goto main app
	 */
	private void goToApp() {
		final Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		// Finishing removes the login screen, so back from MainActivity does not return here.
		this.finish();
	}

	/**
	 * show progressDialog
	 */
	private void showProgressDialog() {
		try {
			// Skips showing while the activity is finishing, since a dialog cannot be attached to
			// a window that is going away.
			if (!pDialog.isShowing() && !isFinishing()) {
				pDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dismiss progress dialog
	 */
	private void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		// Cancels every request tagged with TAG, so Volley delivers no response to listeners of a
		// destroyed activity.
		VTApp.mRequestQueue.cancelAll(TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode = " + requestCode
				+ ", resultCode = " + resultCode);
		// Every result is forwarded first, so Facebook login results are handled even though they
		// do not match CODE_BACK_LOGIN.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == CODE_BACK_LOGIN) {
			// TypeBack_Login values: 1 stays here, 2 (also used when no data is returned) acts
			// like a successful login, and 3 always opens MainActivity. A missing key reads as 0
			// and matches no branch.
			int typeBack = 2;
			if (data != null) {
				typeBack = data.getExtras().getInt("TypeBack_Login");
			}
			if (typeBack == 1) {
				// stay on the login screen
			} else if (typeBack == 2) {
				Log.d(TAG, "onActivityResult lg fb isLogout = " + isLogout);
				if (isLogout) {
					goToApp();
				} else {
					finish();
				}
			} else if (typeBack == 3) {
				goToApp();
			}
		}
	}

	/**
	 * get key face
	 */
	@SuppressLint("PackageManagerGetSignatures")
	private void getKeyFace() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1; the digest of each signing certificate is Base64-encoded
				// with default flags, which adds a trailing newline, and then logged.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashKey = new String(Base64.encode(md.digest(), 0));
				Log.e(TAG, "HashKey 111 = " + hashKey);
			}
		} catch (NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
	}
}
