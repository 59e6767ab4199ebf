/*
 * Covers e-mail login, the second login button, register and forgot password, reached from the
 * user tab while logged out. home, loginScreen, logIn, type and post are shared with other test
 * classes. home walks the intro into MainActivity, and logIn fills and submits the form, then
 * waits for the screen to finish or a toast to appear. post sends a form-encoded request to the
 * server the app talks to and parses the JSON reply. Results are checked in the UI, in stored
 * preferences, in the account database and by asking the server directly through post.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

import static com.vn.zenrovan.main.communication.CommunityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by e-mail and with Facebook, register and forgot password, from the user tab while logged out. */
public class LoginTest extends AppTest {

    /** The app's start: intro, splash, home. */
    public static MainActivity home() throws Exception {
        // Four taps on the intro's pager end with MainActivity started.
        ViewPager pager = Robolectric.buildActivity(ViewPagerStyleActivity.class).setup().get().findViewById(R.id.viewpager);
        for (int i = 0; i < 4; i++) tap(pager);
        return next(MainActivity.class);
    }

    /** The user tab while logged out opens login. */
    public static LoginActivity loginScreen(MainActivity main) throws Exception {
        click(main.findViewById(R.id.lnUser));
        return next(LoginActivity.class);
    }

    public static void logIn(LoginActivity login, String email, String password) throws Exception {
        type(login, R.id.edtUserName, email);
        type(login, R.id.edtPassword, password);
        // Clearing toasts first keeps an earlier toast from ending the wait at once. The wait's
        // outcome is not asserted here, so callers check the result.
        ShadowToast.reset();
        click(login.findViewById(R.id.btnLogin));
        waitFor(10000, () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A form POST to the stand-in server, as the app's own requests go. */
    public static JSONObject post(String url, String... kv) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST carrying the body written below.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        StringBuilder b = new StringBuilder();
        // Pairs are read two at a time, key then value, and only values are URL-encoded. For
        // example, ("token", "a b", "type", "1") gives "token=a+b&type=1".
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.toString().getBytes("UTF-8"));
        }
        // getInputStream throws an IOException on an error status, so a failing request fails the
        // calling test. The whole body is read and parsed as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void emailLoginStoresAccountAndOpensUserTab() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.lnUser));
        // The login screen is rebuilt through a controller from the intent the user tab started,
        // so it can be paused and stopped.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup();
        LoginActivity login = screen.get();
        type(login, R.id.edtUserName, "an@example.com");
        type(login, R.id.edtPassword, "secret1");
        synchronized (StandInServer.class) { // the user leaves before the server answers
            // The click, pause and stop run while the StandInServer class monitor is held, so
            // server code synchronized on that class answers only after the screen has stopped.
            login.findViewById(R.id.btnLogin).performClick();
            screen.pause().stop();
        }
        // Login still completes: the screen finishes and the token, user id u1 and e-mail are
        // stored in preferences.
        assertTrue(waitFor(10000, login::isFinishing));
        assertFalse(VTApp.gToken.isEmpty());
        assertEquals(VTApp.gToken, CommonActivity.getString("ZENROVAN_IDOL_TOKEN_USER"));
        assertEquals("u1", CommonActivity.getString("ZENROVAN_IDOL_USER_ID"));
        assertEquals("an@example.com", CommonActivity.getString("ZENROVAN_IDOL_INFO_EMAIL"));
        assertTrue(new DatabaseHandler(login).getAllAccount().contains("u2"));
        click(main.findViewById(R.id.lnUser));
        assertTrue(waitFor(10000, () -> texts(main.getWindow().getDecorView()).contains("An")));
        // Asking the server with the new token confirms the nickname it holds.
        assertEquals("An", post("https://api.karaoke.example/Loading/getAccount", "token", VTApp.gToken)
                .getJSONObject("result").getString("nickname"));
    }

    @Test
    public void wrongPasswordMalformedEmailAndUsedEmailAreRefused() throws Exception {
        LoginActivity login = loginScreen(home());
        // A wrong password yields the user/password error toast and a malformed e-mail the
        // invalid-e-mail toast. The screen stays open and no token is set.
        logIn(login, "an@example.com", "wrong1");
        assertEquals(login.getString(R.string.txt_show_error_user_pass), ShadowToast.getTextOfLatestToast());
        logIn(login, "an.example.com", "secret1");
        assertEquals(login.getString(R.string.txt_show_error_email_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", VTApp.gToken);
        click(login.findViewById(R.id.tvRegister));
        RegisterActivity register = next(RegisterActivity.class);
        // This e-mail is already registered, so registration is refused with a toast and the
        // screen stays open.
        type(register, R.id.edtRegisterEmail, "binh@example.com");
        type(register, R.id.edtRegisterPassword, "secret9");
        type(register, R.id.edtRegisterPasswordAgain, "secret9");
        ShadowToast.reset();
        click(register.findViewById(R.id.btnRegister));
        assertTrue(waitFor(10000, () -> ShadowToast.getLatestToast() != null));
        assertEquals(register.getString(R.string.email_exits), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void facebookLoginSendsTheGraphName() throws Exception {
        MainActivity main = home();
        LoginActivity login = loginScreen(main);
        click(login.findViewById(R.id.btnLoginWithFace));
        assertTrue(waitFor(10000, login::isFinishing));
        assertTrue(CommonActivity.getBoolean("ZENROVAN_IDOL_IS_Facebook"));
        assertEquals("Test User", CommonActivity.getString("ZENROVAN_IDOL_INFO_NICKNAME"));
        assertEquals("Test User", post("https://api.karaoke.example/Loading/getAccount", "token", VTApp.gToken)
                .getJSONObject("result").getString("nickname"));
    }

    @Test
    public void registerThenLogInWithTheNewAccount() throws Exception {
        LoginActivity login = loginScreen(home());
        click(login.findViewById(R.id.tvRegister));
        RegisterActivity register = next(RegisterActivity.class);
        // nanoTime makes the e-mail new on each run, so the registration can succeed.
        String email = "new" + System.nanoTime() + "@example.com";
        type(register, R.id.edtRegisterEmail, email);
        type(register, R.id.edtRegisterNickName, "Moi");
        type(register, R.id.edtRegisterPassword, "secret3");
        type(register, R.id.edtRegisterPasswordAgain, "secret3");
        click(register.findViewById(R.id.btnRegister));
        assertTrue(waitFor(10000, register::isFinishing));
        // The register screen's result is handed to login with receiveResult. Registering alone
        // does not log in, as the empty token shows.
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertFalse(login.isFinishing());
        assertEquals("", VTApp.gToken);
        logIn(login, email, "secret3");
        assertTrue(login.isFinishing());
        assertEquals("Moi", CommonActivity.getString("ZENROVAN_IDOL_INFO_NICKNAME"));
    }

    @Test
    public void forgotPasswordAnswersPerEmail() throws Exception {
        LoginActivity login = loginScreen(home());
        // Each row pairs an e-mail with the message expected: a malformed one, an unknown one and
        // a registered one.
        String[][] cases = {{"an.example.com", login.getString(R.string.txt_show_error_email_invalid)},
                {"nobody@example.com", login.getString(R.string.text_show_forget_send_password_email_not_exist)},
                {"an@example.com", login.getString(R.string.text_show_forget_send_password_success)}};
        for (String[] c : cases) {
            click(login.findViewById(R.id.tvForgetPass));
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.edt_email)).setText(c[0]);
            ShadowToast.reset();
            click(d.findViewById(R.id.btn_send));
            // If the dialog still shows after the send click, the input was refused on the device
            // with a toast. Otherwise the dialog closed and the server's answer comes as an alert
            // dialog, waited for up to ten seconds.
            if (d.isShowing()) {
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
                d.dismiss();
            } else {
                assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
                assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        }
    }
}
