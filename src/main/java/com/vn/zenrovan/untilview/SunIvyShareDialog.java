/*
 * Shows a 250 dp sheet anchored to the bottom of the screen that shares a text and a link through
 * Facebook, SMS, Google+ or e-mail. The constructor builds the window and wires the four buttons.
 * A setContentShare overload must fill ContentShare, UrlShare and title before a tap, because each
 * share method reads these fields when it runs. For Facebook, the hosting activity must also pass
 * its results to FBActive.
 */
package com.vn.zenrovan.untilview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;

public class SunIvyShareDialog {
	
	Dialog dialog = null;
	/**
	 * Used for every intent and toast; ShareFB casts it to Activity, so a Facebook share needs an
	 * Activity here.
	 */
	Context context = null;
	String ContentShare = null;
	private String title = null;
	private String UrlShare = null;
	private final String TAG = "ShareDialog";
	
	/**
	 * Null until the first Facebook tap, which lets FBActive ignore results that arrive earlier.
	 */
	private CallbackManager callbackManager;
	private LoginManager manager;
	ShareDialog shareDialog;
	
	public SunIvyShareDialog(Context context){
		this.context = context;
		dialog = new Dialog(this.context, R.style.myBackgroundDimDisabled);
		dialog.setContentView(R.layout.sun_ivy_share_dialog);
		// Copies the current window attributes and then overrides only height and gravity, keeping
		// the rest of the dialog style.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog.getWindow().getAttributes());
		lp.height = convertDipToPixels(this.context, 250);
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		TextView txtChiasevoi  = (TextView) dialog.findViewById(R.id.txtChiasevoi);
		txtChiasevoi.setTypeface(VTApp.typeface);
		TextView txtFace =  (TextView) dialog.findViewById(R.id.txtFace);
		TextView txtSms =  (TextView) dialog.findViewById(R.id.txtSms);
		TextView txtGp = (TextView) dialog.findViewById(R.id.txtGp);
		TextView txtGm = (TextView) dialog.findViewById(R.id.txtGm);
		txtFace.setTypeface(VTApp.typeface);
		txtSms.setTypeface(VTApp.typeface);
		txtGp.setTypeface(VTApp.typeface);
		txtGm.setTypeface(VTApp.typeface);
		TextView txtChiase  = (TextView) dialog.findViewById(R.id.txtChiasevoi);
		txtChiase.setTypeface(VTApp.typefaceHome,Typeface.BOLD);
		
		TextView txtHuy = (TextView) dialog.findViewById(R.id.txtHuy);
		txtHuy.setTypeface(VTApp.typefaceHome,Typeface.BOLD);
		txtHuy.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		ImageButton btnShareFb  = (ImageButton) dialog.findViewById(R.id.btnShareFb);
		btnShareFb.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				ShareFB();
			}
		});
		
		ImageButton btnShareSMS  = (ImageButton) dialog.findViewById(R.id.btnShareSms);
		btnShareSMS.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				ShareSMS();
			}
		});
		
		ImageButton btnShareGP  = (ImageButton) dialog.findViewById(R.id.btnShareGp);
		btnShareGP.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				ShareGP();
			}
		});
		
		ImageButton btnShareMail  = (ImageButton) dialog.findViewById(R.id.btnShareMail);
		btnShareMail.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				ShareMail();
			}
		});
	}
	
	/**
	 * Builds the link from idShare and the message from the share template of the program whose id
	 * equals VTApp.programId, filling in the song name and record id; title is not touched.
	 */
	public void setContentShare(String nameSong,String idShare){		
		UrlShare = "http://share.example/bh/" + idShare;
		
		int n = VTApp.listPrograms.size();
		// The loop never stops early, so the last matching program's text wins; with no match,
		// ContentShare keeps its earlier value.
		for (int i = 0; i < n; i++) {
			if (VTApp.listPrograms.get(i).getId() == VTApp.programId) {				
				ContentShare = VTApp.listPrograms.get(i).getTextShare();
				ContentShare = ContentShare.replace("[SONG_NAME]", nameSong);
				ContentShare = ContentShare.replace("[RECORD_ID]", idShare);
			}
		}
		
		Log.d(TAG, UrlShare);
		Log.d(TAG, "" + ContentShare);
	}
	
	/**
	 * Only this overload sets title, which Facebook uses as the link title and e-mail uses as the
	 * subject.
	 */
	public void setContentShare(String title, String ContentShare, String UrlShare){
		this.title = title;
		this.ContentShare = ContentShare;
		this.UrlShare = UrlShare;
	}

	public void show(){
		if(dialog != null)
			dialog.show();		
	}
	
	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel: 250 dp at density 1.5 gives 375.5,
	 * stored as 375.
	 */
	public static int convertDipToPixels(Context context,float dips)
	{
	    return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	private void ShareSMS(){
			
		// If no activity handles this intent, the user sees the share_error toast instead of a
		// crash.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", " ");
		smsIntent.putExtra("sms_body",ContentShare);
		try {
			context.startActivity(smsIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.share_error, Toast.LENGTH_LONG).show();
		}
	}
	
	private void ShareGP(){
		Uri shareUrl = null;
		// A null UrlShare makes Uri.parse throw; the empty catch leaves shareUrl null, which leads
		// to the share_error toast.
		try{
			shareUrl = Uri.parse(UrlShare);
		}
		catch(Exception e){			
		}
		if (shareUrl == null)
			Toast.makeText(context, R.string.share_error, Toast.LENGTH_LONG)
					.show();
		else{		
			Intent shareIntent = new PlusShare.Builder(context)
					.setType("text/plain")
					.setText(ContentShare)
					.setContentUrl(Uri.parse(UrlShare)).getIntent();
			context.startActivity(shareIntent);
		}		
	}
	
	private void ShareMail(){			
		// The chooser lists apps that handle message/rfc822; an ActivityNotFoundException is
		// swallowed without any message.
		final Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { " " });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		i.putExtra(android.content.Intent.EXTRA_TEXT, ContentShare);
		try {
			context.startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			
		}
	}
	
	private void ShareFB(){
		
		// Runs on every tap and before the URL check, so FBActive has a callback manager as soon
		// as a Facebook share is tried.
		FacebookSdk.sdkInitialize(context);
		callbackManager = CallbackManager.Factory.create();
		
		Uri shareUrl = null;
		try{
			shareUrl = Uri.parse(UrlShare);
		}
		catch(Exception e){			
		}
		if (shareUrl == null)
			Toast.makeText(context, R.string.share_error, Toast.LENGTH_LONG)
					.show();
		else{
			manager = LoginManager.getInstance();
			shareDialog = new ShareDialog((Activity) context); 
			// Only success closes the sheet; errors and cancellation leave it open.
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {		
				public void onSuccess(Sharer.Result result) {
					
					dialog.dismiss();
				}
				
				public void onError(FacebookException error) {
					
					
				}
				
				public void onCancel() {
					
					
				}
			});			
			try{
				// The link appears only if the share dialog can present link content; otherwise,
				// or if building or showing throws, the tap does nothing.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle(title)
							.setContentDescription(ContentShare)
							.setContentUrl(Uri.parse(UrlShare))
							.build();
					shareDialog.show(linkContent);
				}
			}
			catch(Exception e){
				
			}			
		}			
	}	
	
	/**
	 * The hosting activity must forward onActivityResult here. Only a Facebook share (ShareFB)
	 * creates callbackManager; other results pass by.
	 */
	public void FBActive(int requestCode, int resultCode, Intent data) {
		
		// Results with no data, or that arrive before any Facebook share, are ignored.
		if (data != null && callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
