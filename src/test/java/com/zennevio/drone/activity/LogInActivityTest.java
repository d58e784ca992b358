/*
 * Drives the login screen against a local account server that each test starts anew. setUp points
 * the static ServerConfig at that server and builds the activity. signIn fills the phone and
 * password fields and calls the click handler. Each test then waits with StandInReplySupport.until
 * for the asynchronous reply before checking the stored session and profile, toasts, the next
 * started screen and the server's request log. ServerConfig.region is static and is reset to 0
 * before every test, because region 9 changes how a local number is sent.
 */
package com.zennevio.drone.activity;

import android.content.Intent;

import com.zennevio.drone.StandInReplySupport;
import com.zennevio.drone.R;
import com.zennevio.drone.config.ServerConfig;
import com.zennevio.drone.standin.AccountServer;
import com.zennevio.drone.utils.LoginUtils;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.UserInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {
    private AccountServer server;
    private LogInActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps accounts and the request log from carrying over between
        // tests; tearDown stops it.
        server = new AccountServer().start();
        ServerConfig.baseUrl = server.baseUrl();
        ServerConfig.region = 0;
        // setup() runs the activity through create, start and resume, so its fields and views
        // exist before signIn writes to them.
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String phone, String pwd) throws Exception {
        activity.etGetPhoneNumber.setText(phone);
        activity.etGetpwd.setText(pwd);
        // Each signIn waits this long, so two sign-ins made back to back in one test are not
        // dropped as a repeated press.
        Thread.sleep(600); // past the fast-click guard
        activity.gotoSignIn(); // the tv_sign_in click
    }

    @Test
    public void loginStoresSessionProfileAndAliasThenOpensMainScreen() throws Exception {
        AccountServer.Account account = server.addAccount("13800000001", "secret1", "Pilot");
        signIn("13800000001", "secret1");
        // The screen finishing marks the point at which the login reply has been handled and the
        // next screen started.
        StandInReplySupport.until(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        // isLoggedIn reports the login state as an int, 1 after a successful login and 0
        // otherwise.
        assertEquals(1, LoginUtils.isLoggedIn());
        assertEquals(account.uid, UserInfoUtils.getUid());
        assertEquals("13800000001", PrefsUtils.get(activity, "UserID", ""));
        assertEquals("Pilot", PrefsUtils.get(activity, "edit_data_nickname", ""));
        // The alias shows up on the server after the screen change, so this waits on its own until
        // the account's alias equals its uid.
        StandInReplySupport.until(() -> account.uid.equals(server.account("13800000001").alias));
        // the user-info and profile requests went out with the new session
        assertEquals(4, server.requests().size());
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheirMessages() throws Exception {
        server.addAccount("13800000002", "secret2", "A");
        signIn("13800000002", "wrong12");
        StandInReplySupport.until(() -> activity.getString(R.string.account_or_pwd_wrong).equals(ShadowToast.getTextOfLatestToast()));
        signIn("13800000009", "secret2");
        StandInReplySupport.until(() -> activity.getString(R.string.account_unregister_tips).equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed attempt logged in or opened another screen.
        assertEquals(0, LoginUtils.isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void regionNinePrefixesLocalNumbersAndBadInputSendsNothing() throws Exception {
        server.addAccount("84912345678", "secret3", "V");
        ServerConfig.region = 9;
        // A two-character password is rejected by the local check, which shows a toast without
        // sending anything.
        signIn("912345678", "12");
        assertEquals(activity.getString(R.string.please_input_right_pwd), ShadowToast.getTextOfLatestToast());
        signIn("", "secret3");
        assertEquals(activity.getString(R.string.register_input_account_tips), ShadowToast.getTextOfLatestToast());
        // Zero requests show that both invalid inputs were stopped before reaching the server.
        assertEquals(0, server.requests().size());
        // With region 9, the local number 912345678 is sent and stored as 84912345678, the number
        // the account was added under.
        signIn("912345678", "secret3");
        StandInReplySupport.until(() -> activity.isFinishing());
        assertEquals("84912345678", PrefsUtils.get(activity, "UserID", ""));
    }

    @Test
    public void invalidSessionStopsTheChainAndLogsOut() {
        UserInfoUtils.setLoginState(1);
        UserInfoUtils.setSessionId("stale");
        // Status 1 returns false, so the caller goes on; STATUS_SESSION_INVALID returns true and
        // also logs out, which clears the login flag to 0 and the session id to empty.
        assertEquals(false, UserInfoUtils.handleErrorStatus(1));
        assertEquals(true, UserInfoUtils.handleErrorStatus(UserInfoUtils.STATUS_SESSION_INVALID));
        assertEquals(0, LoginUtils.isLoggedIn());
        assertEquals("", LoginUtils.getSessionId());
    }
}
