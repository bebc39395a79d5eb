/*
 * Drives the account screen in Robolectric against a local TestServer, reached through a TLS proxy
 * for the account service host. Each test opens UserActivity from the main menu, submits the login
 * form and waits for AccountManager's logging-in flag to drop. It then checks the stored
 * preferences, the panel shown, the error text and the credentials recovered from the requests.
 * setUp and close reset the AccountManager singleton so that one test's login does not carry into
 * the next.
 */
package com.jalvanex.qiyubrowser;

import static com.jalvanex.qiyubrowser.BrowsingTest.click;
import static com.jalvanex.qiyubrowser.BrowsingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.CryptoUtils;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.TlsProxy;

/** Job 34: log in, automatic log-in at start, log out, user centre, register and forgot-password pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String SERVICE = "my.account-service.example/api/User.asmx";
    private ActivityController<MainActivity> controller;
    private ActivityController<UserActivity> user;
    private TestServer server;
    private TlsProxy proxy;

    @Before
    public void setUp() throws Exception {
        // Both the singleton and the static flag are reset, so a login left running or finished by
        // another test does not carry over.
        AccountManager.resetInstance();
        AccountManager.isLoggingIn = false;
        server = new TestServer();
        proxy = new TlsProxy(server.port(), "my.account-service.example");
    }

    @After
    public void close() throws Exception {
        if (user != null) {
            user.pause().stop().destroy();
        }
        // Every test opens the main activity through openUser or AppRun.start, so controller is
        // set by this point.
        controller.pause().stop().destroy();
        server.close();
        proxy.close();
        AccountManager.resetInstance();
    }

    /**
     * The service answers one body per path, so one reply carries both the L and the G result. The
     * G result holds a nested field before the user ID and an empty verify flag.
     */
    private void answer(String retcode, String message) {
        server.reply(SERVICE, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><R xmlns=\"http://tempuri.org/\"><LResult><a>" + retcode + "</a><b>" + message
                + "</b></LResult><GResult><Medal><Level>1</Level></Medal><UserID>123456789</UserID><UserName>u</UserName>"
                + "<NickName>Nick</NickName><IsVerify></IsVerify><M>false</M></GResult></R></soap:Body></soap:Envelope>");
    }

    private UserActivity openUser() throws Exception {
        // Reuses the running main activity when there is one, so a test can open the account
        // screen several times.
        if (controller == null) {
            controller = AppRun.start();
        }
        MainActivity main = controller.get();
        click(main, R.id.btn_main_tools);
        click(main, R.id.iv_menu_portrait_avatar);
        // Follows the intent that the avatar click started, so user holds the controller that
        // close must destroy.
        user = AppRun.follow(shadowOf(main).getNextStartedActivity());
        return user.get();
    }

    private static void login(UserActivity u, String email, String password, boolean byKey) {
        ((EditText) u.findViewById(R.id.et_user_email)).setText(email);
        EditText pw = u.findViewById(R.id.et_user_password);
        pw.setText(password);
        if (byKey) {
            // The Done key submits the form just as the button does, which lets the tests cover
            // both paths.
            pw.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            assertTrue(u.findViewById(R.id.btn_user_login).isEnabled());
            u.findViewById(R.id.btn_user_login).performClick();
        }
        // Login finishes off the UI flow; the flag dropping marks its end, and the idle lets the
        // UI updates posted afterwards run.
        AppRun.waitFor(() -> !AccountManager.isLoggingIn);
        idle(600);
    }

    private List<String> userHashes() throws Exception {
        List<String> out = new java.util.ArrayList<>();
        for (TestServer.Request r : server.requests.stream().filter(r -> r.uri.startsWith("https://" + SERVICE))
                .collect(Collectors.toList())) {
            // Each request body carries one userHash element, and its text is decrypted back into
            // the credentials that were sent.
            Matcher m = Pattern.compile("<userHash[^>]*>([^<]+)<").matcher(r.bodyText());
            assertTrue(m.find());
            out.add(new String(CryptoUtils.decrypt(m.group(1).getBytes(StandardCharsets.UTF_8), "<USER_HASH_KEY>"),
                    StandardCharsets.UTF_8));
        }
        return out;
    }

    @Test
    public void logInLogOutAndLogInAgainAtStart() throws Exception {
        answer("1", "ok");
        UserActivity u = openUser();
        login(u, "u@example.com", "secret", false);
        assertNotNull(AccountManager.getInstance().getUserInfo());
        String md5 = CryptoUtils.md5("secret");
        assertEquals(md5, PrefsStore.getPref(u, "password", ""));
        assertEquals("u@example.com", PrefsStore.getPref(u, "username", ""));
        // The decrypted hash is the e-mail, a form feed, then the MD5 of the password, the same
        // MD5 that is kept in preferences.
        assertEquals("u@example.com\f" + md5, userHashes().get(0));
        // One login sends two requests to the service path, both answered by the single reply.
        assertEquals(2, userHashes().size());
        assertEquals(View.VISIBLE, u.findViewById(R.id.rl_user_userCenter).getVisibility());
        assertEquals("ID:123456789", ((TextView) u.findViewById(R.id.tv_user_ID)).getText().toString());
        assertEquals("Nick", ((TextView) u.findViewById(R.id.tv_user_nickname)).getText().toString());

        // Dropping the singleton and both activities imitates a fresh start. The new main activity
        // must log in by itself from the saved credentials, which sends the third request.
        AccountManager.resetInstance();
        controller.pause().stop().destroy();
        user.pause().stop().destroy();
        controller = AppRun.start();
        assertTrue(AppRun.waitFor(() -> AccountManager.getInstance().getUserInfo() != null));
        assertEquals("u@example.com\f" + md5, userHashes().get(2));

        u = openUser();
        assertEquals(View.VISIBLE, u.findViewById(R.id.rl_user_userCenter).getVisibility());
        // Logging out clears the session and the stored password, but the e-mail stays filled in
        // the form.
        u.findViewById(R.id.rl_user_logout).performClick();
        idle(600);
        assertNull(AccountManager.getInstance().getUserInfo());
        assertEquals("", PrefsStore.getPref(u, "password", "x"));
        assertEquals(View.VISIBLE, u.findViewById(R.id.rl_user_login).getVisibility());
        assertEquals("u@example.com", ((EditText) u.findViewById(R.id.et_user_email)).getText().toString());
    }

    private static String emailError(UserActivity u) {
        CharSequence e = ((TextInputLayout) u.findViewById(R.id.textInputLayout_user_1)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void refusedLogInsShowWhy() throws Exception {
        // The wrong-password message is shown as a general user-missing-or-wrong-password text,
        // while the next refusal message is shown exactly as the server sent it.
        answer("0", "密码错误");
        UserActivity u = openUser();
        login(u, "u@example.com", "wrong", true);
        assertNull(AccountManager.getInstance().getUserInfo());
        assertEquals("用户不存在或密码错误!", emailError(u));
        answer("0", "账号已被封禁");
        login(u, "u@example.com", "wrong", true);
        assertEquals("账号已被封禁", emailError(u));
        // A 500 reply with an empty body counts as a network failure: there is no field error, a
        // snackbar message appears instead, and no password is saved.
        server.reply(SERVICE, 500, "text/plain", new byte[0]);
        login(u, "u@example.com", "wrong", false);
        assertNull(emailError(u));
        assertNotNull(MainScreenTest.withText(u.findViewById(R.id.snack_container_user), "抱歉，登录失败了，请检查网络并重新登录~"));
        assertEquals(View.VISIBLE, u.findViewById(R.id.rl_user_login).getVisibility());
        assertEquals("", PrefsStore.getPref(u, "password", ""));

        answer("1", "ok");
        int sent = server.requests.size();
        // Cancelling the progress dialog while the login runs must discard the accepted answer:
        // both requests still go out, but no user is set.
        u.findViewById(R.id.btn_user_login).performClick();
        ShadowDialog.getLatestDialog().cancel();
        AppRun.waitFor(() -> server.requests.stream().skip(sent).filter(r -> r.uri.startsWith("https://" + SERVICE)).count() == 2);
        // Gives the answer time to arrive and be handled before the test checks that it was
        // ignored.
        Thread.sleep(500);
        idle(600);
        assertNull(AccountManager.getInstance().getUserInfo());
        assertEquals(View.VISIBLE, u.findViewById(R.id.rl_user_login).getVisibility());
    }

    @Test
    public void registerAndForgotPasswordOpenInTheCurrentTab() throws Exception {
        // View ids are kept as strings so both rows fit in one String table, and each id is parsed
        // back before the click.
        String[][] rows = {{"" + R.id.tv_user_register, "http://account.example/m/reg.aspx"},
                {"" + R.id.tv_user_forgetPassword, "http://account.example/m/forgetpassword.aspx"}};
        for (String[] row : rows) {
            UserActivity u = openUser();
            u.findViewById(Integer.parseInt(row[0])).performClick();
            idle(600);
            // The link closes the account screen and loads the page into the pending view of the
            // current tab.
            assertTrue(u.isFinishing());
            SwipeWebView page = controller.get().getCurrentTab().getPendingWebView();
            assertEquals(row[1], shadowOf(page).getLastLoadedUrl());
            // Destroyed here so that the next row opens a new account screen and close finds
            // nothing left to destroy.
            user.pause().stop().destroy();
            user = null;
        }
    }
}
