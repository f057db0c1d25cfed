/*
 * Shows account statistics and a paged article list that both come from one endpoint. onCreateView
 * inflates the layout, binds the widgets, sets up the XListView and requests page 1. Each reply
 * handled in getAccountData fills the counters on page 1 only, stores the link prefix and suffix,
 * and updates the shared accountList that HotArticleAdapter displays. onRefresh and onLoadMore
 * only change pageIndex before calling getAccountData again, and pageIndex decides whether a reply
 * replaces the rows or is appended to them. Tapping a row builds a link from the stored prefix,
 * the row id and the suffix, then opens it in WebViewActivity.
 */
package com.cysazo.weikecircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.adapter.HotArticleAdapter;
import com.cysazo.weikecircle.bean.Bean_Article;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;
import com.cysazo.weikecircle.view.WebViewActivity;
import com.cysazo.weikecircle.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计页面
 */
public class AccountFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private static final String TAG = AccountFragment.class.getName();
    /**
     * Eight counters, filled from info.statistics by fillData.
     */
    private TextView tv_total_number, tv_total_click, tv_total_year, tv_total_quarter,
            tv_month, tv_week, tv_yesterday, tv_today;
    private XListView xlistview_account;
    /**
     * Image host sent by the server, passed to the adapter on each successful reply.
     */
    private String domain = "";
    private List<Bean_Article.Article> accountList;
    /**
     * Page to request next; 1 means the reply replaces the rows, and higher values append to them.
     */
    private int pageIndex = 1;
    /**
     * Prefix and suffix of row links, taken from the page-1 reply; a row with id 42 opens linkHead
     * + "42" + linkEnd.
     */
    private String linkHead, linkEnd;
    private HotArticleAdapter adapter;

    /**
     * Latest parsed reply; the row click reads its domain as the image host.
     */
    private Bean_Article info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.debug("account----onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.accountcontent, null);
        Tools.debug("account----onCreateView");
        // Widgets must be bound before initXListView, which configures xlistview_account.
        initFindView();
        initXListView();
        //获取统计信息
        getAccountData();
        return view;
    }

    /**
     * 初始化XListView
     */
    private void initXListView() {
        // The adapter is built once and keeps a reference to accountList, so later replies change
        // that same list and only need notifyDataSetChanged.
        if (adapter == null) {
            accountList = new ArrayList<>();
            adapter = new HotArticleAdapter(getActivity(), accountList, 2);
        }
        xlistview_account.setAdapter(adapter);
        xlistview_account.setVisiableBottom();
        xlistview_account.setXListViewListener(this);
        xlistview_account.setPullLoadEnable(true);
        xlistview_account.setPullRefreshEnable(true);
        xlistview_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Rows are read at position - 1, so a clicked position is one past its index in
                // accountList.
                intent.putExtra("title", accountList.get(position - 1).title);
                Tools.debug("h5页面跳转链接---" + linkHead + accountList.get(position - 1).id + linkEnd);
                intent.putExtra("url", linkHead + accountList.get(position - 1).id + linkEnd);
                intent.putExtra("click", "account");
                intent.putExtra("content", accountList.get(position - 1).content);
                Tools.debug("img===================" + info.domain + accountList.get(position - 1).img);
                intent.putExtra("imghead", info.domain);
                intent.putExtra("imgbody", accountList.get(position - 1).img);
                intent.putExtra("click", "account");
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initFindView() {
        tv_total_number = (TextView) view.findViewById(R.id.tv_total_number);
        tv_total_click = (TextView) view.findViewById(R.id.tv_total_click);
        tv_total_year = (TextView) view.findViewById(R.id.tv_total_year);
        tv_total_quarter = (TextView) view.findViewById(R.id.tv_total_quarter);
        tv_month = (TextView) view.findViewById(R.id.tv_month);
        tv_week = (TextView) view.findViewById(R.id.tv_week);
        tv_yesterday = (TextView) view.findViewById(R.id.tv_yesterday);
        tv_today = (TextView) view.findViewById(R.id.tv_today);
        xlistview_account = (XListView) view.findViewById(R.id.xlistview_account);
    }

    /**
     * XListView 下拉刷新
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        getAccountData();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        getAccountData();
    }

    /**
     * 获取统计信息
     */
    private void getAccountData() {
        Map<String, String> params = new HashMap<>();
        // The token comes from saved preferences; page selects which slice of articles is
        // returned.
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("page", pageIndex + "");
        PostTools.postData(getActivity(), CommonUtils.MAIN_URL + CommonUtils.ACCOUNT_URL, params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("统计页面数据---" + response);
                // Any reply ends a refresh, an empty one or an error code too.
                xlistview_account.stopRefresh();
                info = new Gson().fromJson(response, Bean_Article.class);
                if (!TextUtils.isEmpty(response)) {
                    if (info.error == 0) {
                        domain = info.domain;
                        adapter.setDomain(domain);
                        if (info.page.list != null) {
                            // Page 1 (the first load or a refresh) also updates the counters and
                            // link parts, and drops the old rows before the new ones are added.
                            if (pageIndex == 1) {
                                fillData(info);
                                linkHead = info.prefix;
                                linkEnd = info.suffix;
                                accountList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (info.page.list.size() > 0) {
                                accountList.addAll(info.page.list);
                            }
                            adapter.notifyDataSetChanged();
                            // A short page means the end: with pageSize 10 and 4 rows returned,
                            // pull-to-load is turned off; a full page keeps it on.
                            if (info.page.list.size() < info.page.pageSize) {
                                xlistview_account.setVisibility(View.VISIBLE);
                                xlistview_account.setPullLoadEnable(false);
                            } else {
                                xlistview_account.setVisiableBottom();
                                xlistview_account.setPullLoadEnable(true);
                            }
                            // A page with fewer than 7 rows also calls setVisiableBottom, whatever
                            // the load state.
                            if (info.page.list.size() < 7) {
                                xlistview_account.setVisiableBottom();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 填充统计页面
     *
     * @param info
     */
    private void fillData(Bean_Article info) {
        // Numbers become text by concatenation with an empty string, because setText with a bare
        // int would be taken as a resource id.
        tv_total_number.setText(info.statistics.count + "");
        tv_total_click.setText(info.statistics.total + "");
        tv_total_year.setText(info.statistics.year + "");
        tv_total_quarter.setText(info.statistics.quarter + "");
        tv_month.setText(info.statistics.month + "");
        tv_week.setText(info.statistics.week + "");
        tv_yesterday.setText(info.statistics.yesterday + "");
        tv_today.setText(info.statistics.today + "");
    }
}
