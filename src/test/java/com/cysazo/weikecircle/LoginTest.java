/*
 * Drives the Login screen through its phone and password fields and login button against the test
 * server from AppTestCase, then checks toasts, dialogs, stored preferences and the activity
 * started next. Each test first sets the server's account state, then launches Login or logs in.
 * Because replies arrive asynchronously, results are polled with waitFor rather than asserted at
 * once. The last test logs in a second time straight through the server and shows that the first
 * session is then ended.
 */
package com.cysazo.weikecircle;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cysazo.weikecircle.login.Login;
import com.cysazo.weikecircle.utils.AppPrefrence;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void emptyFieldsAndWrongPasswordToast() throws IOException {
        // The account exists so that the third click reaches the server with a known phone. The
        // two earlier clicks are rejected before any request is made.
        account(PHONE, PASSWORD, LocalDate.now().plusDays(30));
        Login login = launch();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, PHONE);
        // A password of only spaces counts as empty, so the client refuses it locally.
        type(login, R.id.et_password, "  ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // This toast comes from the server's reply, so the test polls for it instead of asserting
        // right after the click.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFailedRequestOrAnEmptyReplyLeavesLoginOpen() throws IOException {
        // With the server stopped the request fails and nothing visible changes, so the test waits
        // a fixed second. It then expects Login to stay open with no toast at all.
        server.stop();
        Login login = launch();
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(login.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // After emptyReplies the server answers with an empty body. The latest dialog closing
        // shows that the reply was handled, and Login must still be open.
        emptyReplies();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unpaidAccountGetsTheOverDueDialogAndItsNumberDials() throws IOException {
        // A null paid-until date leaves the account unpaid, which leads to the overdue dialog
        // instead of a login.
        account(PHONE, PASSWORD, null);
        Login login = launch();
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账户已到期，请联系客服充值", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("4008001001", ((TextView) dialog.findViewById(R.id.tv_phone_number)).getText().toString());

        // CALL_PHONE is granted first so the call icon goes on to start ACTION_DIAL with the
        // number shown in the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.iv_call).performClick();
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001001", dial.getDataString());
        // A login refused as overdue leaves the logged-in flag false.
        assertFalse(AppPrefrence.getIsLogin(login));
    }

    @Test
    public void paidUpAccountLogsInToTheLibraryPage() throws IOException {
        MainActivity main = logIn();
        assertEquals(PHONE, AppPrefrence.getPhoneNumber(main));
        assertTrue(AppPrefrence.getIsLogin(main));
        assertFalse(AppPrefrence.getToken(main).isEmpty());
        // The stored expiry is the date 30 days ahead in LocalDate.toString form, for example 2
        // digits each for month and day.
        assertEquals(LocalDate.now().plusDays(30).toString(), AppPrefrence.getExpiredate(main));

        // The main pager has four pages and opens on item 0, whose tab text (tv_two) is green
        // while tv_four stays white.
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("文库", text(main, R.id.pageTitle));
        assertEquals(main.getResources().getColor(R.color.green), ((TextView) main.findViewById(R.id.tv_two)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.white), ((TextView) main.findViewById(R.id.tv_four)).getCurrentTextColor());
    }

    @Test
    public void aLaterLoginElsewhereSendsTheUserBackToLogin() throws IOException {
        MainActivity main = logIn();
        // Waiting for the library's type names means the first session's requests have finished
        // before the second login.
        waitFor(() -> !text(main, R.id.tv_hot_article).isEmpty());
        // This login goes straight to the server and issues a new session, so the token the app
        // holds is now stale.
        post("/login.json", "phone", PHONE, "password", PASSWORD);

        // The next request made with the stale token ends the session. MainActivity finishes,
        // shows the other-device toast and starts Login, and both token and logged-in flag are
        // cleared.
        main.findViewById(R.id.tv_hot_article).performClick();
        waitFor(main::isFinishing);
        assertEquals("您的账号在另一台设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppPrefrence.getToken(main));
        assertFalse(AppPrefrence.getIsLogin(main));
    }
}
