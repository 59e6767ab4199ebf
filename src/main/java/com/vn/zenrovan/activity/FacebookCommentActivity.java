/*
 * Shows a remote comment page for one record inside a WebView, under a header titled with the song
 * name and a back button that finishes the activity. onCreate reads the extras, sets up the
 * WebView for JavaScript, zoom, cookies and popup windows, then loads a URL built from the record
 * id. While a page loads, the progress bar takes the WebView's place. Popups the page asks for are
 * built by MyChromeClient as child WebViews added to parentLayout over the main view, and removed
 * when the page closes them.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vn.zenrovan.R;

public class FacebookCommentActivity extends Activity implements
		View.OnClickListener {
	ProgressBar progressBar;
	private WebView webView;
	RelativeLayout parentLayout;
	private WebView childView = null;
	String mTitleNameSong;
	String recordId;
	private Activity MyActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivity = this;
		setContentView(R.layout.activity_facebook_comment);

		// Without extras both strings stay null, so the title is set to null and the URL ends in
		// the text "null".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTitleNameSong = bundle.getString("SONG_NAME", "");
			recordId = bundle.getString("RECORD_ID", "");

		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		TextView mTvTitlet = (TextView) findViewById(R.id.txtTitleHeader);
		mTvTitlet.setText(mTitleNameSong);
		ImageView imBack = (ImageView) findViewById(R.id.imvBackComment);
		imBack.setOnClickListener(this);
		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);

		webView = (WebView) findViewById(R.id.webviewComment);
		webView.setWebViewClient(new FaceBookClient());
		webView.setWebChromeClient(new MyChromeClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Multiple-window support is what routes the page's popup requests to
		// MyChromeClient.onCreateWindow.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			// Third-party cookies are enabled per view, a call that exists only from Lollipop on.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}
		CookieManager.getInstance().setAcceptCookie(true);
		String url = "http://service.example/comment/";
		url = url + recordId;
		webView.loadUrl(url);
		// This replaces the FaceBookClient set above, so the main view uses this client and
		// FaceBookClient is left only on popup views.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("FacebookCommentActivity",
						"Processing webview url click... url = " + url);
				// Loading the URL in the same view and returning true keeps every link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("FacebookCommentActivity", "onPageStarted... url = " + url);
				progressBar.setVisibility(View.VISIBLE);
				// The view stays hidden until onPageFinished shows it again, so a failed load that
				// never finishes leaves only the progress bar.
				webView.setVisibility(View.GONE);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("FacebookCommentActivity", "Finished loading URL: " + url);
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e("FacebookCommentActivity", "Error: " + description);
			}
		});

	}

	private class FaceBookClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("REQUEST URL", url);

			// Returning false lets the WebView load the URL itself.
			return false;
		}
	}

	final class MyChromeClient extends WebChromeClient {

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			// Popups share this chrome client, so a popup opened from a popup also lands here and
			// replaces childView.
			childView = new WebView(FacebookCommentActivity.this);
			childView.getSettings().setJavaScriptEnabled(true);
			childView.getSettings().setSupportZoom(true);
			childView.getSettings().setBuiltInZoomControls(true);
			childView.setWebViewClient(new FaceBookClient());
			childView.setWebChromeClient(this);
			childView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			parentLayout.addView(childView);
			childView.requestFocus();
			webView.setVisibility(View.GONE);

			// The transport in resultMsg hands the new view back to the WebView; sending the
			// message completes the popup, and returning true reports that a window was created.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(childView);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs 0 to 100 and the activity progress scale runs 0 to 10000, so 50
			// becomes 5000.
			MyActivity.setProgress(newProgress * 100);
		}

		@Override
		public void onCloseWindow(WebView window) {
			// Removes the last child of parentLayout, which is the popup only while it was the
			// most recently added view.
			parentLayout.removeViewAt(parentLayout.getChildCount() - 1);
			childView = null;
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imvBackComment:
			finish();
			break;
		default:
			break;
		}
	}

}
