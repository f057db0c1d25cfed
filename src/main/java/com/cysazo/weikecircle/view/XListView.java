/*
 * List view with pull-to-refresh and load-more. A header text of zero height grows as the user
 * drags down from the top; releasing past the threshold calls onRefresh and holds the header open
 * until stopRefresh. Load-more reaches the listener when the footer is tapped, or when the list is
 * pushed up past the threshold while the last row shows, and only after setPullLoadEnable(true).
 * Drags are measured from mStartY, taken on each down event.
 */
package com.cysazo.weikecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。第一行是刷新头部，所以条目的position比数据下标大1；
 * 最后一行是加载更多的底部
 */
public class XListView extends ListView {

    /**
     * Both callbacks are skipped while no listener is set.
     */
    private IXListViewListener mListener;
    private TextView mHeaderView;
    private TextView mFooterView;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private float mStartY;
    /**
     * 60dp in pixels, e.g. 180 at density 3; it is both the pull threshold and the height the
     * header holds while refreshing.
     */
    private final int mPullDistance;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        LinearLayout header = new LinearLayout(context);
        header.addView(mHeaderView, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Added as not selectable, so the header takes position 0 and data items start at position
        // 1.
        addHeaderView(header, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("点击加载更多");
        mFooterView.setMinHeight(mPullDistance);
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The footer row stays in the list even when hidden, since only the inner text changes
        // visibility, so getCount includes it.
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // setVisiableBottom can later hide the footer while loading stays enabled, leaving only
        // the push-up gesture to load more.
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏加载更多
     */
    public void setVisiableBottom() {
        mFooterView.setVisibility(View.GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        mHeaderView.getLayoutParams().height = height;
        // The text shows the state: refreshing, pulled past the threshold, or still short of it.
        mHeaderView.setText(mRefreshing ? "正在刷新..." : height > mPullDistance ? "松开刷新" : "下拉刷新");
        mHeaderView.requestLayout();
    }

    private void loadMore() {
        if (mEnablePullLoad && mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch, so on ACTION_DOWN it uses the previous start; only moves and
        // releases use it.
        float dy = ev.getRawY() - mStartY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && dy > 0) {
                    // Halved so the header grows at half the finger's speed; for example, a
                    // 400-pixel drag gives a 200-pixel header.
                    setHeaderHeight((int) dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // While a refresh runs, a release changes nothing, so the header stays at
                // mPullDistance until stopRefresh.
                if (mRefreshing) {
                    break;
                }
                // The check uses the halved distance, so at density 3 the finger must travel more
                // than 360 pixels.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && dy / 2 > mPullDistance) {
                    mRefreshing = true;
                    setHeaderHeight(mPullDistance);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                    // An upward drag longer than mPullDistance with the last row, the footer,
                    // visible asks for more; loadMore still checks the enable flag.
                    if (-dy > mPullDistance && getLastVisiblePosition() == getCount() - 1) {
                        loadMore();
                    }
                }
                break;
        }
        // Every event still reaches ListView, so scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
