/*
 * Checks the registration form on the device, posts it through the app's shared Volley queue and
 * turns the JSON reply into a toast and, on success, an OK result for the caller. onCreate binds
 * the fields that register reads, and the progress dialog is shown before the request and
 * dismissed in both reply callbacks.
 */
package com.vn.zenrovan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers an account by e-mail, nickname and password, then returns to the login screen
 * (TypeBack_Login 1) so the user can log in.
 */
public class RegisterActivity extends FragmentActivity implements OnClickListener {

	private EditText edtEmail, edtNickName, edtPassword, edtPasswordAgain;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		edtEmail = (EditText) findViewById(R.id.edtRegisterEmail);
		edtNickName = (EditText) findViewById(R.id.edtRegisterNickName);
		edtPassword = (EditText) findViewById(R.id.edtRegisterPassword);
		edtPasswordAgain = (EditText) findViewById(R.id.edtRegisterPasswordAgain);
		findViewById(R.id.imBackRegister).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.text_loading) + "...");
		// Not cancelable, so the user cannot act until a reply or an error dismisses it.
		pDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Any other click, which is the back image, closes the screen.
		if (v.getId() == R.id.btnRegister) {
			register();
		} else {
			finish();
		}
	}

	private void register() {
		// Only the e-mail is trimmed; the password is checked and sent as typed, and the nickname
		// is sent unchecked.
		String email = edtEmail.getText().toString().trim();
		String password = edtPassword.getText().toString();
		// Checks run in order and the first failure shows its toast and stops: e-mail, length of
		// at least 6, match, network.
		if (!Utils.isEmailValid(email)) {
			CommonActivity.showToast(this, getString(R.string.email_invalid));
		} else if (password.length() < 6) {
			CommonActivity.showToast(this, getString(R.string.error_pass_length));
		} else if (!password.equals(edtPasswordAgain.getText().toString())) {
			CommonActivity.showToast(this, getString(R.string.confirm_pass_not_match));
		} else if (!CommonActivity.isNetworkConnected(this)) {
			CommonActivity.showToastNoInternet(this);
		} else {
			// The form goes out as the email, nickname and password POST parameters.
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("email", email);
			postParam.put("nickname", edtNickName.getText().toString());
			postParam.put("password", password);
			pDialog.show();
			VTApp.mRequestQueue.add(new CustomRequest(Method.POST,
					"https://api.music-app.example/canhan/Register", postParam,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							pDialog.dismiss();
							// Success needs status 200 and result.success true; a 200 with success
							// false falls through to the failure toast.
							int status = CommonActivity.parseInt(response, "status");
							if (status == 200 && CommonActivity.parseBoolean(
									CommonActivity.parseJSONObject(response, "result"), "success")) {
								CommonActivity.showToast(RegisterActivity.this, getString(R.string.reg_success));
								setResult(RESULT_OK, new Intent().putExtra("TypeBack_Login", 1));
								finish();
							} else if (status == 90) {
								// Status 90 shows the email_exits message.
								CommonActivity.showToast(RegisterActivity.this, getString(R.string.email_exits));
							} else {
								CommonActivity.showToast(RegisterActivity.this, getString(R.string.reg_failed));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or HTTP error gets the same toast as a rejected
							// registration.
							pDialog.dismiss();
							CommonActivity.showToast(RegisterActivity.this, getString(R.string.reg_failed));
						}
					}));
		}
	}
}
