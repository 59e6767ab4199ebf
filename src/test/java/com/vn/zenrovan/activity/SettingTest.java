/*
 * Drives the settings screen against the test servers. settings() must run first in every test: it
 * registers a new account, logs in through the login screen, opens the user tab and taps its
 * settings icon, and it also sets main, which the avatar and logout tests return to. save() fills
 * all four account fields, presses save and waits for a toast, which each test then reads to learn
 * the outcome. shows() checks an ImageView against the image loader's memory cache, so a test can
 * tell which URL an avatar came from.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.vn.zenrovan.activity.LoginTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the user tab's im_setting, on a fresh account: account update, avatar, policy, about, logout. */
public class SettingTest extends AppTest {
    MainActivity main;
    /**
     * The nanoTime suffix gives each test instance a new address, so registration never meets an
     * address that an earlier run already took.
     */
    String email = "s" + System.nanoTime() + "@example.com";

    SettingActivity settings() throws Exception {
        post("https://api.music-app.example/canhan/Register", "email", email, "nickname", "Set", "password", "secret4");
        main = home();
        logIn(loginScreen(main), email, "secret4");
        click(main.findViewById(R.id.lnUser));
        // The settings icon is polled for because the user tab fills its views only after a login,
        // and clicking earlier would click null.
        waitFor(10000, () -> main.findViewById(R.id.im_setting) != null);
        click(main.findViewById(R.id.im_setting));
        return next(SettingActivity.class);
    }

    void save(SettingActivity s, String email, String nickname, String pass) throws Exception {
        type(s, R.id.edt_email, email);
        type(s, R.id.edt_nick_name, nickname);
        type(s, R.id.edt_pass, pass);
        type(s, R.id.edt_pass_again, pass);
        // The toast shadow is cleared first, so the wait below sees only the toast from this save
        // and not one left by a previous save.
        ShadowToast.reset();
        click(s.findViewById(R.id.tv_save_));
        assertTrue(waitFor(10000, () -> ShadowToast.getLatestToast() != null));
    }

    /** The view shows the bitmap the image loader loaded from url. */
    public static boolean shows(ImageView v, String url) {
        // This is false while the view holds no BitmapDrawable, such as before the load ends.
        // Otherwise it is true only if the shown bitmap is among those cached for url, which ties
        // the view to that exact URL rather than to any image.
        return v.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) v.getDrawable()).getBitmap());
    }

    @Test
    public void updatesNicknameEmailAndPasswordButNotToAUsedEmail() throws Exception {
        SettingActivity s = settings();
        assertTrue(texts(s.getWindow().getDecorView()).containsAll(Arrays.asList(email, "Set")));
        String email2 = "t" + email;
        save(s, email2, "Doi", "secret5");
        assertEquals(s.getString(R.string.change_info), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(s.getWindow().getDecorView()).contains("Doi"));
        assertEquals(email2, CommonActivity.getString("ZENROVAN_IDOL_INFO_EMAIL"));
        // Logging in on the server with the new address and password proves that both changes were
        // sent, not just shown on screen.
        assertEquals("Doi", post("https://api.music-app.example/canhan/LoginTelEmail", "email", email2, "password", "secret5")
                .getJSONObject("result").getJSONObject("info").getString("nickname"));
        save(s, email2, "Doi Nua", "");
        assertEquals("Doi Nua", CommonActivity.getString("ZENROVAN_IDOL_INFO_NICKNAME"));
        // This address is expected to belong to another account, so the save is refused with the
        // email-exists toast and the stored address stays the earlier one.
        save(s, "binh@example.com", "Doi Nua", "");
        assertEquals(s.getString(R.string.email_exits), ShadowToast.getTextOfLatestToast());
        assertEquals(email2, CommonActivity.getString("ZENROVAN_IDOL_INFO_EMAIL"));
    }

    @Test
    public void newAvatarFromGalleryShowsInSettingsAndProfile() throws Exception {
        SettingActivity s = settings();
        click(s.findViewById(R.id.img_avatar));
        // Item 1 of the avatar dialog is the gallery choice; the picker intent it starts is
        // captured so the test can answer it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(s).getNextStartedActivity();
        File picture = new File(s.getCacheDir(), "picked.png");
        // A solid magenta 180x180 PNG is written as the picked file, so its colour can be checked
        // after the round trip through crop, upload and download.
        Bitmap magenta = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(0xFFFF00FF);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(s).getNextStartedActivity();
        assertEquals(Uri.fromFile(picture), crop.getData());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        String old = CommonActivity.getString("ZENROVAN_IDOL_INFO_urlAvatar");
        // The crop activity is answered twice: first with the file URI and an aspect extra, then
        // with the cropped bitmap in the data extra, which is what leads to the upload.
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)).putExtra("aspectX", 1));
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", magenta));
        assertTrue(waitFor(15000, () -> !CommonActivity.getString("ZENROVAN_IDOL_INFO_urlAvatar").equals(old)));
        assertEquals(s.getString(R.string.update_im_avatar_success), ShadowToast.getTextOfLatestToast());
        String url = CommonActivity.getString("ZENROVAN_IDOL_INFO_urlAvatar");
        ImageView avatar = s.findViewById(R.id.img_avatar);
        assertTrue(waitFor(10000, () -> shows(avatar, url)));
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The centre pixel of the shown bitmap must still be 0xFFFF00FF, which shows that the
        // displayed image is the picked one and not a placeholder.
        assertEquals(0xFFFF00FF, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(url, post("https://api.karaoke.example/Loading/getAccount", "token", VTApp.gToken)
                .getJSONObject("result").getString("avatar"));
        click(s.findViewById(R.id.img_back));
        click(main.findViewById(R.id.lnSong));
        click(main.findViewById(R.id.lnUser));
        assertTrue(waitFor(10000, () -> shows(main.findViewById(R.id.im_avatar), url)));
    }

    @Test
    public void policyAboutAndLogout() throws Exception {
        SettingActivity s = settings();
        click(s.findViewById(R.id.policy));
        Intent policy = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        click(s.findViewById(R.id.about));
        AboutActivity about = next(AboutActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.lbl_about_text)));
        click(about.findViewById(R.id.imBack));
        assertTrue(about.isFinishing());
        click(s.findViewById(R.id.tv_logout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(200);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("LOG_OUT", false));
        // Logout finishes both settings and the home screen, and it clears the token both in
        // memory and in the stored preferences.
        assertTrue(s.isFinishing() && main.isFinishing());
        assertEquals("", VTApp.gToken);
        assertEquals("", CommonActivity.getString("ZENROVAN_IDOL_TOKEN_USER"));
        logIn(login, email, "secret4");
        next(MainActivity.class);
    }
}
