/*
 * Exercises the four pages of MainActivity after login: the expiry reminder, tab and pager sync,
 * the library's typed article lists, statistics with share deletion, and pasting a link to open
 * and share it. XListView rows are read through its adapter, where position 0 is the refresh
 * header and the last position is the load-more footer. Pulls and pushes are simulated with raw
 * touch events from drag. Server replies are awaited with waitFor, and started activities are read
 * back with started or next. The server's shares, clicks and paid-until dates are set up directly
 * before each test logs in.
 */
package com.cysazo.weikecircle;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.weikecircle.personal.CustomService;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.view.WebViewActivity;
import com.cysazo.weikecircle.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPagesTest extends AppTestCase {

    /** Data rows of an XListView, less its refresh header and load-more footer. */
    private static int rows(XListView list) {
        // Example: after the first library page of 10 articles the adapter holds 12 views, with
        // the header at 0 and the footer at 11.
        return list.getAdapter().getCount() - 2;
    }

    private static View footer(XListView list) {
        // The footer is the adapter's last view. Its first child is the part that is clicked and
        // whose visibility the tests read.
        ListAdapter adapter = list.getAdapter();
        return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    private static String header(XListView list) {
        // Position 0 is the refresh header, and its first child is the TextView holding the
        // pull-state text.
        return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString();
    }

    /** A finger drawn down (dy > 0) or up the list. */
    private static void drag(XListView list, int dy) {
        // The touch goes down at y=450, moves to 450+dy, and lifts there. In these tests dy=400
        // pulls the header for a refresh, and dy=-400 pushes past the footer to load more.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 450, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 450 + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 450 + dy, 0));
    }

    @Test
    public void reminderShowsWhenTheAccountExpiresInUnderThreeDays() throws IOException {
        // An expiry ten days ahead is outside the three-day window. So after this login either no
        // dialog is showing or the latest one has no tv_pay_money.
        account(PHONE, PASSWORD, LocalDate.now().plusDays(10));
        logIn(PHONE, PASSWORD);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.tv_pay_money) == null);

        // Moving paid-until to two days ahead and logging in again brings up the reminder dialog.
        server.setPaidUntil(PHONE, LocalDate.now().plusDays(2));
        MainActivity main = logIn(PHONE, PASSWORD);
        Dialog reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.tv_pay_money).performClick();
        assertEquals(CustomService.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A full back key press, down then up, must leave the reminder showing. Only the dismiss
        // icon closes it.
        reminder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reminder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(reminder.isShowing());
        reminder.findViewById(R.id.iv_dismiss).performClick();
        assertFalse(reminder.isShowing());
    }

    /** Title, then per page in pager order: text colour and icon. */
    private static String tabState(MainActivity main) {
        // Each row pairs a tab's text view and indicator with the drawable the indicator shows
        // while its page is current. Rows are in pager order: page 0 is tv_two, 1 is tv_three, 2
        // is tv_one and 3 is tv_four.
        int[][] tabs = {{R.id.tv_two, R.id.id_indicator_two, R.drawable.img_novel01},
                {R.id.tv_three, R.id.id_indicator_three, R.drawable.img_count01},
                {R.id.tv_one, R.id.id_indicator_one, R.drawable.img_paste01},
                {R.id.tv_four, R.id.id_indicator_four, R.drawable.img_me01}};
        StringBuilder state = new StringBuilder(text(main, R.id.pageTitle));
        for (int[] tab : tabs) {
            boolean green = ((TextView) main.findViewById(tab[0])).getCurrentTextColor() == main.getResources().getColor(R.color.green);
            // The indicator counts as lit when it holds the same Bitmap object as the resource
            // drawable. This relies on drawables loaded from one resource sharing their bitmap.
            boolean lit = ((BitmapDrawable) ((ImageView) main.findViewById(tab[1])).getDrawable()).getBitmap()
                    == ((BitmapDrawable) main.getResources().getDrawable(tab[2])).getBitmap();
            // Example: with page 0 current the string is "文库 green/on white/off white/off
            // white/off".
            state.append(green ? " green" : " white").append(lit ? "/on" : "/off");
        }
        return state.toString();
    }

    @Test
    public void tabsAndSwipesShowTheSamePage() throws IOException {
        MainActivity main = logIn();
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
        // Tab layouts are indexed by pager position, so tabs[page] is the tab for that page.
        int[] tabs = {R.id.ll_two, R.id.ll_three, R.id.ll_one, R.id.ll_four};
        String[] expected = {"文库 green/on white/off white/off white/off", "统计 white/off green/on white/off white/off",
                "粘贴 white/off white/off green/on white/off", "我 white/off white/off white/off green/on"};
        // Pages are visited in the order 2, 1, 3, 0 so that each tab click moves away from a
        // different page. For page 2: click ll_one, set the pager to 3, then back to 2, checking
        // title, colours and icons after every step.
        for (int page : new int[]{2, 1, 3, 0}) {
            main.findViewById(tabs[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(expected[page], tabState(main));
            // Setting the pager directly must update the tabs just as a click does. (page + 1) % 4
            // wraps page 3 round to 0.
            pager.setCurrentItem((page + 1) % 4);
            assertEquals(expected[(page + 1) % 4], tabState(main));
            pager.setCurrentItem(page);
            assertEquals(expected[page], tabState(main));
        }
    }

    @Test
    public void libraryShowsTypesPagesAndOpensArticles() throws IOException {
        MainActivity main = logIn();
        XListView list = (XListView) main.findViewById(R.id.xlist_hot_article);
        // The first library page holds 10 article rows. A filled tv_funny shows the type names
        // have loaded too.
        waitFor(() -> rows(list) == 10 && !text(main, R.id.tv_funny).isEmpty());
        assertEquals("热门文章 推荐 搞笑", text(main, R.id.tv_hot_article) + " " + text(main, R.id.tv_command) + " " + text(main, R.id.tv_funny));
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        // Load more adds 3 rows, giving 13. With nothing left to load, the footer then hides.
        footer(list).performClick();
        waitFor(() -> rows(list) == 13);
        assertEquals(View.GONE, footer(list).getVisibility());

        // A pull-down refresh drops back to the first page of 10 rows.
        drag(list, 400);
        waitFor(() -> rows(list) == 10);

        // The second type lists 3 rows. The more grid then offers two further types, and picking
        // the second one leaves 1 row and turns that cell's text green.
        main.findViewById(R.id.tv_command).performClick();
        waitFor(() -> rows(list) == 3);
        main.findViewById(R.id.ll_more).performClick();
        GridView more = (GridView) main.findViewById(R.id.gv_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(2, more.getAdapter().getCount());
        assertEquals("科技", ((TextView) more.getAdapter().getView(0, null, more)).getText().toString());
        more.performItemClick(null, 1, 1);
        waitFor(() -> rows(list) == 1);
        assertEquals(main.getResources().getColor(R.color.green), ((TextView) more.getAdapter().getView(1, null, more)).getCurrentTextColor());

        // Position 1 is the first data row after the header. The started intent carries its title
        // and the article's URL on the test server.
        list.performItemClick(null, 1, 0);
        Intent web = started(main);
        assertEquals("收纳小妙招", web.getStringExtra("title"));
        assertEquals(server.url() + "/a/501.html", web.getStringExtra("url"));

        // Back from the article, a refresh stays with the chosen type.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        // Pausing and resuming the activity, as on return from the article, must keep the chosen
        // type. After the refresh ends, the list still has that type's single row.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 400);
        waitFor(() -> "下拉刷新".equals(header(list)));
        assertEquals(1, rows(list));
    }

    @Test
    public void anEmptyReplyEndsARefresh() throws IOException {
        MainActivity main = logIn();
        XListView library = (XListView) main.findViewById(R.id.xlist_hot_article);
        waitFor(() -> rows(library) == 10);
        // ll_three opens the statistics page. A total of 0 shows its first reply has arrived for
        // this account with no shares.
        main.findViewById(R.id.ll_three).performClick();
        XListView statistics = (XListView) main.findViewById(R.id.xlistview_account);
        waitFor(() -> "0".equals(text(main, R.id.tv_total_number)));

        // emptyReplies returns the request paths made from here on. Each list is pulled in turn:
        // it must show the refreshing text, then fall back to the pull-down text once the empty
        // reply arrives.
        List<String> requests = emptyReplies();
        for (XListView list : new XListView[]{library, statistics}) {
            drag(list, 400);
            assertEquals("正在刷新...", header(list));
            waitFor(() -> "下拉刷新".equals(header(list)));
        }
        // An empty reply leaves the library's existing 10 rows in place rather than clearing them.
        assertEquals(10, rows(library));
        // The token goes in the check's body, not in its address.
        assertTrue(requests.contains("/token/check.json"));
    }

    @Test
    public void statisticsCountSharesAndClicksAndDeleteAShare() throws IOException {
        account(PHONE, PASSWORD, LocalDate.now().plusDays(30));
        // addShare returns the new share's id, which is used below in its /s/ page URL.
        String first = server.addShare(PHONE, "101");
        for (int i = 0; i < 11; i++) {
            server.addShare(PHONE, "102");
        }
        // Opening a share's page counts one click: three for the first share and one for share 2
        // make 4, all today. That is why every period except yesterday shows 4.
        for (String share : new String[]{first, first, first, "2"}) {
            new URL(server.url() + "/s/" + share + ".html").openStream().close();
        }
        MainActivity main = logIn(PHONE, PASSWORD);
        main.findViewById(R.id.ll_three).performClick();
        XListView list = (XListView) main.findViewById(R.id.xlistview_account);
        // The statistics list shows 10 of the 12 shares on its first page.
        waitFor(() -> rows(list) == 10);
        // The figures are read in this order: shares, clicks, then clicks this year, quarter,
        // month, week, yesterday and today.
        int[] figures = {R.id.tv_total_number, R.id.tv_total_click, R.id.tv_total_year, R.id.tv_total_quarter,
                R.id.tv_month, R.id.tv_week, R.id.tv_yesterday, R.id.tv_today};
        StringBuilder shown = new StringBuilder();
        for (int figure : figures) {
            shown.append(text(main, figure)).append(' ');
        }
        assertEquals("12 4 4 4 4 4 0 4 ", shown.toString());
        // Scrolling to the last item and letting the list settle for 100 ms brings the footer into
        // view. The upward drag then loads the last 2 rows, and with all 12 shown the footer
        // hides.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(list, -400);
        waitFor(() -> rows(list) == 12);
        assertEquals(View.GONE, footer(list).getVisibility());

        // The first data row is the first share. imghead and imgbody together form the image's URL
        // on the test server.
        list.performItemClick(null, 1, 0);
        Intent web = started(main);
        assertEquals(server.url() + "/s/" + first + ".html", web.getStringExtra("url"));
        assertEquals("春天早睡早起，多喝温水。", web.getStringExtra("content"));
        assertEquals(server.url() + "/img/a1.png", web.getStringExtra("imghead") + web.getStringExtra("imgbody"));

        // Share 3's delete is asked for before share 1's reply takes its row out, and confirmed after.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The wrapped adapter has no header or footer, so index 0 is share 1 and index 2 is share
        // 3. Share 3's row view is built before any delete changes the data.
        View third = rows.getView(2, null, list);
        rows.getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除吗？", ((TextView) confirm.findViewById(R.id.tv_desc)).getText().toString());
        // The second delete is tapped while share 1's dialog is still open. Confirming that dialog
        // removes one row (11), then the dialog opened for share 3 removes another (10).
        third.findViewById(R.id.iv_delete).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> rows(list) == 11);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> rows(list) == 10);
        // The server agrees 10 shares remain. Position 2 is the second data row, which is share 4
        // once shares 1 and 3 are gone.
        assertTrue(post("/user/shares.json", "token", AppPrefrence.getToken(main)).contains("\"count\":10"));
        list.performItemClick(null, 2, 0);
        assertEquals(server.url() + "/s/4.html", started(main).getStringExtra("url"));

        // The page is rebuilt on coming back from 我, and its rows still follow the replies.
        main.findViewById(R.id.ll_four).performClick();
        // The page is rebuilt, so the list is looked up again. A hidden footer shows its reply has
        // arrived with nothing more to load.
        main.findViewById(R.id.ll_three).performClick();
        XListView rebuilt = (XListView) main.findViewById(R.id.xlistview_account);
        waitFor(() -> footer(rebuilt).getVisibility() == View.GONE);
        // This adds a second click to share 2 after the rebuild. The refresh must then show it in
        // the first row with a count of 2 and open share 2 from there.
        new URL(server.url() + "/s/2.html").openStream().close();
        // Scrolling to the top and settling first lets the downward drag reach the refresh header.
        rebuilt.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(rebuilt, 400);
        ListAdapter rebuiltRows = ((HeaderViewListAdapter) rebuilt.getAdapter()).getWrappedAdapter();
        waitFor(() -> "点击量 2".equals(((TextView) rebuiltRows.getView(0, null, rebuilt).findViewById(R.id.tv_click_time)).getText().toString()));
        rebuilt.performItemClick(null, 1, 0);
        assertEquals(server.url() + "/s/2.html", started(main).getStringExtra("url"));
    }

    /** Pastes a link on the 粘贴 page and taps share: returns the page. */
    private static View paste(MainActivity main, String link) {
        main.findViewById(R.id.ll_one).performClick();
        // Idling lets the switch to the paste page finish before its input is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The input's grandparent is the page view, which also holds the share button.
        View page = (View) main.findViewById(R.id.et_input_content).getParent().getParent();
        type(main, R.id.et_input_content, link);
        page.findViewById(R.id.btn_share).performClick();
        return page;
    }

    @Test
    public void pastedLinksAreCheckedByTheServer() throws IOException {
        MainActivity main = logIn();
        // A blank link is refused locally at once. The ftp link's refusal comes only after the
        // server replies, so it is polled for.
        paste(main, " ");
        assertEquals("请输入要分享的内容", ShadowToast.getTextOfLatestToast());
        paste(main, "ftp://127.0.0.1/a.html");
        waitFor(() -> "无法识别该链接".equals(ShadowToast.getTextOfLatestToast()));

        // A link to an article on the test server opens WebViewActivity with the title the server
        // reports for it.
        String link = server.url() + "/a/102.html";
        paste(main, link);
        Intent web = started(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("朋友圈里的好文章", web.getStringExtra("title"));
        assertEquals(link, web.getStringExtra("url"));
    }

    @Test
    public void webPageLoadsAndSharesToEachPlatform() throws IOException {
        MainActivity main = logIn();
        String link = server.url() + "/a/102.html";
        paste(main, link);
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals("朋友圈里的好文章", text(web, R.id.tv_title));
        // The web view must have loaded exactly the pasted link.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        Application app = RuntimeEnvironment.getApplication();
        // With no activity registered for a plain-text ACTION_SEND, picking a platform shows the
        // failure toast.
        web.findViewById(R.id.btn_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_qq).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = "com.example.chat";
        sender.activityInfo.name = "com.example.chat.Share";
        // Once one activity is registered for plain-text ACTION_SEND, each platform's share goes
        // through. Every entry sends the same subject and a text ending in the link, and closes
        // the popup.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sender);
        for (int platform : new int[]{R.id.ll_share_wechat, R.id.ll_share_circle, R.id.ll_share_qq, R.id.ll_share_qqzone, R.id.ll_share_sina}) {
            // Toasts are reset each round, so the success toast must come from this platform's
            // click.
            ShadowToast.reset();
            web.findViewById(R.id.btn_share).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(platform).performClick();
            assertFalse(popup.isShowing());
            Intent send = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("朋友圈里的好文章", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
    }
}
