/*
 * Covers launcher consent, sign-in with a code, restoring a saved session and logout, each test on
 * its own StubServer. Tests drive LoginActivity and HomeActivity through Robolectric, read stored
 * values with TestSupport.read and check where the app navigates with getNextStartedActivity. When
 * a test should skip the consent dialog, it presets agreeClause with TestSupport.save first.
 */
package com.welraria.papercloud.login;

import static com.welraria.papercloud.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welraria.papercloud.R;
import com.welraria.papercloud.TestSupport;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 1-3 and 27: the launcher's consent, sign-in, session restore and logout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInWithTheIssuedCodeLandsOnHome() {
        // With no stored consent the first start shows a dialog; its agree button reveals the form
        // and stores agreeClause as 1.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // first start: the consent dialog, agree goes on to the form and is remembered
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qveding).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_form).getVisibility());
        TestSupport.waitFor("the remembered consent", () -> "1".equals(read("agreeClause")));

        type(login, R.id.et_mobile, TestSupport.MOBILE);
        login.findViewById(R.id.tv_get_code).performClick();
        TextView getCode = login.findViewById(R.id.tv_get_code);
        // The button changes to a countdown starting with 重新获取 only after the code request was
        // accepted, so this wait ensures the server has issued a code.
        TestSupport.waitFor("the countdown", () -> getCode.getText().toString().startsWith("重新获取"));
        // The typed code is the one the store last issued for this mobile, so sign-in succeeds.
        type(login, R.id.et_code, server.store.lastCode(TestSupport.MOBILE));
        login.findViewById(R.id.btn_login).performClick();

        TestSupport.waitFor("Home", login::isFinishing);
        // The launcher finishes itself and starts Home, with the user's info loaded and the access
        // token stored.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张三", UserManager.currentUserInfo.getName());
        TestSupport.waitFor("the saved token", () -> !read("accessToken").isEmpty());
    }

    @Test
    public void savedTokenGoesStraightToHome() {
        TestSupport.signIn(server, TestSupport.MOBILE);
        TestSupport.save("agreeClause", "1");
        // Clearing the in-memory user makes the name check below prove that the launcher loaded
        // the user again from the saved token.
        UserManager.currentUserInfo = null;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitFor("Home", login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The form stays hidden because the saved token leads straight on to Home.
        assertEquals(View.GONE, login.findViewById(R.id.ll_form).getVisibility());
        assertEquals("张三", UserManager.currentUserInfo.getName());
    }

    @Test
    public void wrongMobileSendsNoCode() throws Exception {
        TestSupport.save("agreeClause", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits, one short of the mobile's length, so the app rejects it before any request.
        type(login, R.id.et_mobile, "1380000000");
        login.findViewById(R.id.tv_get_code).performClick();
        // a request would bring the server's own message within this time
        Thread.sleep(1000);
        TestSupport.waitFor("the main looper", () -> true);
        // Exactly one toast with the local message, and an unchanged button text, show that no
        // request went out and no countdown started.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.tv_get_code)).getText().toString());
    }

    @Test
    public void wrongCodeKeepsTheForm() {
        TestSupport.save("agreeClause", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, TestSupport.MOBILE);
        login.findViewById(R.id.tv_get_code).performClick();
        TestSupport.waitFor("a code", () -> server.store.lastCode(TestSupport.MOBILE) != null);
        // The typed code always differs from the issued one: it is 000000, or 000001 if 000000
        // happened to be issued.
        type(login, R.id.et_code, "000000".equals(server.store.lastCode(TestSupport.MOBILE)) ? "000001" : "000000");
        login.findViewById(R.id.btn_login).performClick();

        TestSupport.waitFor("the server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's rejection the screen stays open, starts nothing and keeps no user in
        // memory.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_form).getVisibility());
        assertNull(UserManager.currentUserInfo);
    }

    @Test
    public void logoutThenRestartShowsTheForm() {
        TestSupport.signIn(server, TestSupport.MOBILE);
        TestSupport.save("agreeClause", "1");
        // A seal password is saved so the logout can be seen clearing it along with the token.
        UserManager.saveUserSignPwd("123456");
        TestSupport.waitFor("the seal password", () -> "123456".equals(UserManager.getUserSignPwd()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.btn_login_out).performClick();
        // Logout asks first; its confirm button starts LoginActivity and finishes Home.
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.ll_qveding).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Both the token and the per-user seal password key must be empty after logout.
        TestSupport.waitFor("the cleared token", () -> read("accessToken").isEmpty()
                && read("zhangsan_sign_pwd").isEmpty());

        // Built from the intent that logout started, the launcher finds no token and shows the
        // form instead of moving on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TestSupport.waitFor("the main looper", () -> true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_form).getVisibility());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Sets the text directly on the EditText with this id, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
