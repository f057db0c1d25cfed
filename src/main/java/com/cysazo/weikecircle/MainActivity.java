/*
 * Hosts the app's four main pages in a ViewPager with a custom bottom tab bar, and on creation
 * warns when the stored account expiry date is less than three days away. Tab taps (onClick) and
 * swipes (onPageSelected) both call resetTabs, then highlight one tab, set the page title from
 * titles and move the pager, so the two paths must stay in step. Pages, tab indicators and titles
 * share one index: 0 ArticleFragment, 1 AccountFragment, 2 ShareFragment, 3 PersonalFragment. This
 * index differs from the one-to-four numbering of the layout ids. MyPagerAdapter creates each
 * fragment once and keeps it in the activity's fields.
 */
package com.cysazo.weikecircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.weikecircle.personal.CustomService;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.Tools;
import com.cysazo.weikecircle.view.ChangeColorIconWithTextView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    /**
     * Page fragments cached by MyPagerAdapter.getItem; each stays null until the pager first asks
     * for its position.
     */
    private ArticleFragment articleFragment;
    private AccountFragment accountFragment;
    private PersonalFragment personalFragment;
    private ShareFragment shareFragment;

    /**
     * Indicators are held in page order, not layout order: index 0 is id_indicator_two, 1 is
     * three, 2 is one and 3 is four, as filled in initTabIndicator.
     */
    private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();

    /**
     * Labels named after the layout ids: tv_two labels page 0, tv_three page 1, tv_one page 2 and
     * tv_four page 3.
     */
    private TextView tv_one, tv_two, tv_three, tv_four;
    private TextView pageTitle;

    /**
     * Titles by page index; the array length also sets the adapter's page count.
     */
    private final String[] titles = {"文库", "统计", "粘贴", "我"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before any view lookup, because it builds its own dialog window and uses none of
        // the fields assigned below.
        showRemindPayMoneyDialog();
        setOverflowShowingAlways();

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // pageTitle must be found before initTabIndicator, which writes the first title into it.
        pageTitle = (TextView) findViewById(R.id.pageTitle);

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        initTabIndicator();
        // Attached only after mTabIndicator is filled, since onPageSelected indexes into that
        // list.
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * 充值提醒
     */
    private void showRemindPayMoneyDialog() {
        // The stored expiry holds only a date, so parsing gives midnight at the start of that day
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date recordDate = sdf.parse(AppPrefrence.getExpiredate(MainActivity.this));
            long record = recordDate.getTime();
            Date date = new Date();
            long now = date.getTime();
            // Whole days left, truncated toward zero: an expiry 62 hours away is 2.58 days, which
            // gives 2 and shows the dialog. A date already past gives zero or a negative count and
            // also shows it.
            int days = (int) ((record - now) / (1000 * 60 * 60 * 24));
            Tools.debug("当前日期---》" + now);
            Tools.debug("记录日期---》" + record);
            Tools.debug("差距日期---》" + days);
            if (days < 3) {
                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                // Touching outside does not close the dialog, and keylistener swallows back
                // presses, so iv_dismiss is the way to close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(keylistener);
                // Content is set only after show(), because AlertDialog installs its own layout
                // when first shown and would otherwise replace remaind_dialog.
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.remaind_dialog);
                TextView tv_pay_money = (TextView) window.findViewById(R.id.tv_pay_money);
                ImageView iv_dismiss = (ImageView) window.findViewById(R.id.iv_dismiss);
                iv_dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                tv_pay_money.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts CustomService without dismissing the dialog, so the dialog is
                        // still showing when the user returns.
                        startActivity(new Intent(MainActivity.this, CustomService.class));
                    }
                });
                // Full width, height wrapping the dialog content, centred on screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Back-key events with repeat count zero, which covers the down and up of a normal press, are
     * reported as handled so the dialog stays open. Every other key, and repeats of a held back
     * key, fall through to default handling.
     */
    public static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    private void initTabIndicator() {
        ChangeColorIconWithTextView one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
        ChangeColorIconWithTextView two = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_two);
        ChangeColorIconWithTextView three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
        ChangeColorIconWithTextView four = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_four);

        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);

        // Added in page order, so a list index equals the matching ViewPager position.
        mTabIndicator.add(two);
        mTabIndicator.add(three);
        mTabIndicator.add(one);
        mTabIndicator.add(four);

        // The four container layouts take the taps, and onClick maps their ids to pages.
        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_two).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.ll_four).setOnClickListener(this);

        // Highlights page 0 by hand, since the pager opens on item 0.
        two.setIcon(R.drawable.img_novel01);
        tv_two.setTextColor(getResources().getColor(R.color.green));
        pageTitle.setText(titles[0]);
    }

    /**
     * 强制显示menu按钮
     */
    private void setOverflowShowingAlways() {
        ViewConfiguration config = ViewConfiguration.get(this);
        try {
            // Reflection on ViewConfiguration's private static sHasPermanentMenuKey. Setting it to
            // false makes the framework treat the device as having no hardware menu key, so the
            // overflow menu button is drawn.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            // The field is static, so the config instance passed here is ignored and the change
            // holds for the whole process.
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clears every tab first, so only the tapped tab ends up highlighted.
        resetTabs();
        switch (v.getId()) {
            // ll_one is page index 2; for the first three tabs, the layout numbering and the page
            // index differ.
            case R.id.ll_one:
                mTabIndicator.get(2).setIcon(R.drawable.img_paste01);
                tv_one.setTextColor(getResources().getColor(R.color.green));
                // false jumps without the scroll animation; the page change still fires
                // onPageSelected, which applies the same highlighting again.
                mViewPager.setCurrentItem(2, false);
                pageTitle.setText(titles[2]);
                break;
            case R.id.ll_two:
                mTabIndicator.get(0).setIcon(R.drawable.img_novel01);
                tv_two.setTextColor(getResources().getColor(R.color.green));
                mViewPager.setCurrentItem(0, false);
                pageTitle.setText(titles[0]);
                break;
            case R.id.ll_three:

                mTabIndicator.get(1).setIcon(R.drawable.img_count01);
                tv_three.setTextColor(getResources().getColor(R.color.green));
                mViewPager.setCurrentItem(1, false);
                pageTitle.setText(titles[1]);
                break;
            case R.id.ll_four:
                mTabIndicator.get(3).setIcon(R.drawable.img_me01);
                tv_four.setTextColor(getResources().getColor(R.color.green));
                mViewPager.setCurrentItem(3, false);
                pageTitle.setText(titles[3]);
                break;
        }
    }

    /**
     * Resets all four tabs, including the one about to be selected: icon alpha 0, the 00 icons and
     * white text. Callers then apply the 01 icon and green text.
     */
    private void resetTabs() {
        for (int i = 0; i < mTabIndicator.size(); i++) {
            mTabIndicator.get(i).setIconAlpha(0);
        }
        mTabIndicator.get(2).setIcon(R.drawable.img_paste00);
        tv_one.setTextColor(getResources().getColor(R.color.white));
        mTabIndicator.get(0).setIcon(R.drawable.img_novel00);
        tv_two.setTextColor(getResources().getColor(R.color.white));
        mTabIndicator.get(1).setIcon(R.drawable.img_count00);
        tv_three.setTextColor(getResources().getColor(R.color.white));
        mTabIndicator.get(3).setIcon(R.drawable.img_me00);
        tv_four.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Scroll progress is unused, so tab colours change only when a page becomes selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageTitle.setText(titles[position]);
        resetTabs();
        // Same highlighting as onClick, keyed by page index; setting the pager to the page it
        // already shows does not move it.
        switch (position) {
            case 0:
                mTabIndicator.get(0).setIcon(R.drawable.img_novel01);
                tv_two.setTextColor(getResources().getColor(R.color.green));
                mViewPager.setCurrentItem(0, false);
                pageTitle.setText(titles[0]);
                break;
            case 1:
                mTabIndicator.get(1).setIcon(R.drawable.img_count01);
                tv_three.setTextColor(getResources().getColor(R.color.green));
                mViewPager.setCurrentItem(1, false);
                pageTitle.setText(titles[1]);
                break;
            case 2:
                mTabIndicator.get(2).setIcon(R.drawable.img_paste01);
                tv_one.setTextColor(getResources().getColor(R.color.green));
                mViewPager.setCurrentItem(2, false);
                pageTitle.setText(titles[2]);

                break;
            case 3:
                mTabIndicator.get(3).setIcon(R.drawable.img_me01);
                tv_four.setTextColor(getResources().getColor(R.color.green));
                mViewPager.setCurrentItem(3, false);
                pageTitle.setText(titles[3]);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Inner class, so it can read titles and store the fragments in the activity's fields.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already in the
         * FragmentManager, and the null checks reuse any instance the activity still holds. A
         * position outside 0 to 3 returns null, but getCount keeps the pager to those four.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (articleFragment == null) {
                        articleFragment = new ArticleFragment();
                    }
                    fragment = articleFragment;
                    break;
                case 2:
                    if (shareFragment == null) {
                        shareFragment = new ShareFragment();
                    }
                    fragment = shareFragment;
                    break;
                case 3:
                    if (personalFragment == null) {
                        personalFragment = new PersonalFragment();
                    }
                    fragment = personalFragment;
                    break;
                case 1:
                    if (accountFragment == null) {
                        accountFragment = new AccountFragment();
                    }
                    fragment = accountFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

    }
}
