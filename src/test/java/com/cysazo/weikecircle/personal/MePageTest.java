/*
 * Robolectric tests of the 我 tab: each logs in, opens one row and follows the screens it leads to,
 * checking toasts, started intents, the saved preferences and the account on the test server.
 * Robolectric only records the intents an activity starts, so each next screen is built by hand
 * from the captured intent. returnResult then hands a finished screen's result back to its
 * starter, which lets the chain password change → settings → MainActivity be followed until
 * MainActivity finishes.
 */
package com.cysazo.weikecircle.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.weikecircle.AppTestCase;
import com.cysazo.weikecircle.ImageShow;
import com.cysazo.weikecircle.MainActivity;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.login.Login;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MePageTest extends AppTestCase {

    /** Logs in, opens the 我 tab and taps one of its rows. */
    private MainActivity openRow(int row) throws IOException {
        MainActivity main = logIn();
        main.findViewById(R.id.ll_four).performClick();
        // Runs the work that the tab click posted to the main looper, so the 我 page's rows are in
        // place before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return main;
    }

    /** The result of a screen started for one, handed back to its starter. */
    private static void returnResult(Activity starter, Intent intent, Activity started) {
        // A result only exists once the started screen has finished. The shadow matches the intent
        // to the request code it was started with and calls the starter's onActivityResult with
        // the recorded code and data.
        assertTrue(started.isFinishing());
        shadowOf(starter).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void mePageShowsThePhoneAndExpiryDate() throws IOException {
        MainActivity main = logIn();
        main.findViewById(R.id.ll_four).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PHONE, text(main, R.id.tv_personal_nick));
        // The expected text embeds LocalDate's ISO form (yyyy-MM-dd), thirty days after today, for
        // the account that logIn uses.
        assertEquals("您的账户到期日期为" + LocalDate.now().plusDays(30) + "，请及时联系客服充值", text(main, R.id.tv_date));
    }

    @Test
    public void customServiceListsNumbersThatDial() throws IOException {
        CustomService service = next(openRow(R.id.ll_service), CustomService.class);
        ListView list = (ListView) service.findViewById(R.id.lv_service);
        // The list fills from a server reply, so the test polls until both numbers are in.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the second number. Its row is the name view's parent, and that row is what
        // takes the click.
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        assertEquals("客服小李", name.getText().toString());
        ((android.view.View) name.getParent()).performClick();
        // ACTION_DIAL only opens the dialer with the number filled in, so the test checks the
        // recorded intent and not a call.
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001002", dial.getDataString());
    }

    @Test
    public void feedbackIsStoredOnTheServer() throws IOException {
        Reback reback = next(openRow(R.id.ll_reback), Reback.class);
        reback.findViewById(R.id.btn_commit).performClick();
        // Checked with no wait, so the empty input is rejected before any request is sent.
        assertEquals("请填写反馈建议或意见", ShadowToast.getTextOfLatestToast());
        type(reback, R.id.et_input_content, "希望增加夜间模式");
        reback.findViewById(R.id.btn_commit).performClick();
        waitFor(reback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Only one entry is stored: the empty first attempt never reached the server.
        assertEquals("[希望增加夜间模式]", server.account(PHONE).feedback.toString());
    }

    @Test
    public void changingThePasswordSendsTheUserBackToLogin() throws IOException {
        MainActivity main = openRow(R.id.ll_setting);
        Intent settingIntent = started(main);
        Setting setting = Robolectric.buildActivity(Setting.class, settingIntent).setup().get();
        setting.findViewById(R.id.tv_update_password).performClick();
        Intent updateIntent = started(setting);
        UpdatePassword update = Robolectric.buildActivity(UpdatePassword.class, updateIntent).setup().get();
        update.findViewById(R.id.btn_save).performClick();
        // Each empty field is reported at once, the old password before the new one.
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_old_password, "wrong");
        update.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_new_password, "newpass");
        update.findViewById(R.id.btn_save).performClick();
        // With a wrong old password, the request completes but the screen stays open and the
        // stored password is unchanged.
        settle();
        assertFalse(update.isFinishing());
        assertEquals(PASSWORD, server.account(PHONE).password);
        emptyReplies();
        update.findViewById(R.id.btn_save).performClick();
        settle();
        assertFalse(update.isFinishing());
        // MAIN_URL is set to the test server again, so the next save goes to it.
        CommonUtils.MAIN_URL = server.url();

        type(update, R.id.et_old_password, PASSWORD);
        update.findViewById(R.id.btn_save).performClick();
        waitFor(update::isFinishing);
        assertEquals("newpass", server.account(PHONE).password);
        // A successful change also clears the token and the login flag, so the old session cannot
        // be reused.
        assertEquals("", AppPrefrence.getToken(main));
        assertFalse(AppPrefrence.getIsLogin(main));
        returnResult(setting, updateIntent, update);
        // Once UpdatePassword's result reaches Setting, Setting starts Login. Its own result then
        // makes MainActivity finish.
        assertEquals(Login.class.getName(), started(setting).getComponent().getClassName());
        returnResult(main, settingIntent, setting);
        assertTrue(main.isFinishing());
        // Logging in with the new password shows that the server accepted it.
        logIn(PHONE, "newpass");
    }

    @Test
    public void logOutAsksFirstThenClearsTheSession() throws IOException {
        MainActivity main = openRow(R.id.ll_setting);
        Intent settingIntent = started(main);
        Setting setting = Robolectric.buildActivity(Setting.class, settingIntent).setup().get();
        setting.findViewById(R.id.tv_logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) ask.findViewById(R.id.tv_desc)).getText().toString());
        ask.findViewById(R.id.tv_cancle).performClick();
        // Cancelling only closes the dialog and leaves the session as it was.
        assertFalse(ask.isShowing());
        assertTrue(AppPrefrence.getIsLogin(main));

        setting.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming clears the session at once, with no server reply to wait for.
        assertEquals("", AppPrefrence.getPhoneNumber(main));
        assertEquals("", AppPrefrence.getToken(main));
        assertFalse(AppPrefrence.getIsLogin(main));
        assertEquals(Login.class.getName(), started(setting).getComponent().getClassName());
        returnResult(main, settingIntent, setting);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noticeShowsTheRemindImage() throws IOException {
        ImageShow notice = next(openRow(R.id.ll_know), ImageShow.class);
        ImageView image = (ImageView) notice.findViewById(R.id.iv_image);
        // The test passes only once the image has loaded into the view.
        waitFor(() -> image.getDrawable() != null);
    }
}
