/*
 * Tests the two-step registration and password-reset flows that start from Login. Regist or
 * FindPassword has the server check the phone, then starts RegistSecond with a type extra; the
 * test builds RegistSecond from that started intent. RegistSecond's result is then handed back to
 * the first step, which must finish. Codes are read from the test server with lastCode, and each
 * flow ends by logging in with the new password.
 */
package com.cysazo.weikecircle.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysazo.weikecircle.AppTestCase;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestCase {

    /** Sends RegistSecond's code and password, then hands its result back to the first step. */
    private static void finishSecondStep(Activity first, Intent intent, RegistSecond second, String code, String password) {
        type(second, R.id.et_code, code);
        type(second, R.id.et_password, password);
        second.findViewById(R.id.btn_commit).performClick();
        // RegistSecond's result intent is read only once it is finishing. The first step must
        // finish as soon as it receives RESULT_OK.
        waitFor(second::isFinishing);
        shadowOf(first).receiveResult(intent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        assertTrue(first.isFinishing());
    }

    @Test
    public void registerSendsACodeAndCreatesAnUnpaidAccount() throws IOException {
        // An account on 13900000009 makes that number already registered, so next is refused once
        // the server replies.
        account("13900000009", "other", null);
        Login login = launch();
        login.findViewById(R.id.tv_regist).performClick();
        Regist regist = next(login, Regist.class);
        regist.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_phone, "13900000009");
        regist.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(regist, R.id.et_phone, PHONE);
        regist.findViewById(R.id.btn_next).performClick();
        // Type "1" marks registration. The reset flow below uses "2", which changes RegistSecond's
        // title.
        Intent intent = started(regist);
        assertEquals("1", intent.getStringExtra("type"));
        RegistSecond second = Robolectric.buildActivity(RegistSecond.class, intent).setup().get();
        assertEquals("已向手机" + PHONE + "发送验证码", text(second, R.id.tv_show));
        TextView resend = (TextView) second.findViewById(R.id.iv_resend);
        // The resend label counts down and cannot be clicked. After 61 seconds on the main looper
        // it reads the resend text, and a click sends a new code.
        assertTrue(resend.getText().toString().endsWith("秒重新获取"));
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        String first = server.lastCode(PHONE);
        resend.performClick();
        waitFor(() -> !first.equals(server.lastCode(PHONE)));

        // The first code is stale after the resend, so the commit is refused.
        type(second, R.id.et_code, first);
        type(second, R.id.et_password, "newpass");
        second.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With empty replies, committing, resending and tapping next again must all leave
        // RegistSecond open. settle lets those replies finish before the check.
        emptyReplies();
        second.findViewById(R.id.btn_commit).performClick();
        resend.performClick();
        regist.findViewById(R.id.btn_next).performClick();
        settle();
        assertFalse(second.isFinishing());
        // MAIN_URL is set to the test server's URL before the real commit, which uses the newest
        // code.
        CommonUtils.MAIN_URL = server.url();
        finishSecondStep(regist, intent, second, server.lastCode(PHONE), "newpass");
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        // The newly registered account is unpaid, so logging in ends at the overdue dialog.
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "newpass");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog overDue = ShadowDialog.getLatestDialog();
        assertEquals("您的账户已到期，请联系客服充值", ((TextView) overDue.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void resetPasswordWithTheCodeSent() throws IOException {
        account(PHONE, PASSWORD, LocalDate.now().plusDays(30));
        Login login = launch();
        login.findViewById(R.id.find_password).performClick();
        FindPassword find = next(login, FindPassword.class);
        // A number with no account is refused as unregistered after the server replies.
        type(find, R.id.et_phone, "13900000000");
        find.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        type(find, R.id.et_phone, PHONE);
        find.findViewById(R.id.btn_next).performClick();
        Intent intent = started(find);
        assertEquals("2", intent.getStringExtra("type"));
        RegistSecond second = Robolectric.buildActivity(RegistSecond.class, intent).setup().get();
        // Type "2" gives RegistSecond the password-reset title.
        assertEquals("找回密码", text(second, R.id.tv_title));
        finishSecondStep(find, intent, second, server.lastCode(PHONE), "newpass");
        assertEquals("找回密码成功，请登录", ShadowToast.getTextOfLatestToast());

        // The old password is now refused, and logIn succeeds with the new one.
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(PHONE, "newpass");
    }
}
