/*
 * Shows articles grouped by server-defined types, as three tabs plus an expandable grid for the
 * rest, over a paged XListView. onCreateView inflates the layout once and sends two requests to
 * links.json: one for the type list and one for a page of the current type. onActivityCreated
 * binds the widgets and creates the lists and adapters, once. The type reply names the tabs, fills
 * the grid and installs the tab listeners. Each tab or grid choice sets typeId, resets pageIndex
 * to 1 and calls getDepartContent, which replaces or appends rows. Tapping a row asks link.json
 * for that article's URL and opens it in WebViewActivity.
 */
package com.cysazo.weikecircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.adapter.HotArticleAdapter;
import com.cysazo.weikecircle.adapter.MoreAdapter;
import com.cysazo.weikecircle.bean.Bean_AllTypes;
import com.cysazo.weikecircle.bean.Bean_Article;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.bean.Bean_Type;
import com.cysazo.weikecircle.interfacer.PostCallBack;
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
 * 文章/状态页面
 */
public class ArticleFragment extends Fragment implements XListView.IXListViewListener{
    private View view;
    private static final String TAG = ArticleFragment.class.getName();
    private TextView tv_hot_article;
    private TextView tv_command, tv_funny, tv_more;
    private LinearLayout ll_more;
    private GridView gv_more;
    private XListView xListView;
    /**
     * Rows shown by adapter; created in initFindView and changed in place by each reply.
     */
    private List<Bean_Article.Article> articleList;
    private HotArticleAdapter adapter;
    /**
     * Types after the first three, shown in gv_more.
     */
    private List<Bean_Type> moreTypeList;
    private MoreAdapter moreAdapter;
    /**
     * Set to the prefix of the latest article reply and handed to the adapter.
     */
    private String domain = "";

    private String typeId = "";//当前页面对应的类别id，进页面前为空
    private boolean moreShow = false;// 判断更多条目是否打开，初始是false
    /**
     * Page to request; 1 replaces the rows, and larger values append to them.
     */
    private int pageIndex = 1;
    private ImageView iv_arrow;

    private Bean_Article info;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the field, so a later onCreateView returns the same tree
        // with its widgets and listeners still attached.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.articlecontent, null);
        }
        //获取类别
        getTypes();
        //获取类别对应的文章
        getDepartContent();
        return view;
    }

    /**
     * 初始化列表，设置监听
     */
    private void initListView() {
        // Both adapters are created once and hold articleList and moreTypeList, so replies only
        // change those lists and then notify.
        if (adapter == null) {
            adapter = new HotArticleAdapter(getActivity(), articleList, 1);
        }
        xListView.setAdapter(adapter);
        xListView.setVisiableBottom();
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 gives the index in articleList; the row's id and title are passed
                // on to fetch its link.
                getArticleDetail(articleList.get(position - 1).id, articleList.get(position - 1).title);
            }
        });
        if (moreAdapter == null) {
            moreAdapter = new MoreAdapter(getActivity(), moreTypeList);
        }
        gv_more.setAdapter(moreAdapter);
        gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保存点击的条目对应的position
                CommonUtils.SELECT_POSITION = position;
                // SELECT_POSITION is a static field, so it keeps its value beyond this fragment;
                // the grid is redrawn after it changes.
                moreAdapter.notifyDataSetChanged();
                // A grid choice leaves none of the three tabs highlighted.
                tv_hot_article.setTextColor(getResources().getColor(R.color.gray));
                tv_funny.setTextColor(getResources().getColor(R.color.gray));
                tv_command.setTextColor(getResources().getColor(R.color.gray));
                // Grid position 0 holds types[3], because initTypesTitle fills moreTypeList from
                // index 3 on, so tapping position 0 selects that type's id.
                typeId = moreTypeList.get(position).id + "";
                // Unlike the tab clicks, this does not clear the list; the page-1 reply clears it
                // before adding rows.
                pageIndex = 1;
                //获取更多对应条目下的列表内容
                getDepartContent();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // adapter is null only on the first call. initFindView must run first because it creates
        // articleList and moreTypeList, which initListView hands to the adapters.
        if (adapter == null) {
            initFindView();
            initListView();
        }

        Tools.debug("onActivityCreate----");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Tools.debug("-----onattach----");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Tools.debug("-----ondettach----");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.debug("-----ondestroy----");
    }

    /**
     * 获取文库详情
     *
     * @param id
     */
    private void getArticleDetail(String id, final String title) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Only the article id is sent; the url in the reply, not a locally built link, is what
        // gets opened.
        PostTools.postData(getActivity(), CommonUtils.MAIN_URL + "/link.json", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("文库详情---" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
                    if (info.error == 0) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // title is captured from the row click, not taken from this reply.
                        intent.putExtra("title", title);
                        Tools.debug("文库H5页面链接----" + info.url);
                        intent.putExtra("url", info.url);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 初始化各个控件
     */
    private void initFindView() {
        tv_hot_article = (TextView) view.findViewById(R.id.tv_hot_article);
        // The first tab starts green even though typeId is still empty, so the first article
        // request carries no type.
        tv_hot_article.setTextColor(getResources().getColor(R.color.green));
        tv_command = (TextView) view.findViewById(R.id.tv_command);
        tv_funny = (TextView) view.findViewById(R.id.tv_funny);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
        gv_more = (GridView) view.findViewById(R.id.gv_more);
        xListView = (XListView) view.findViewById(R.id.xlist_hot_article);
        iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        // Lists are created here, once, and must exist before initListView builds the adapters.
        articleList = new ArrayList<>();
        moreTypeList = new ArrayList<>();
    }

    /**
     * 类别点击事件，包含更多按钮
     */
    private void allClickListener(final Bean_AllTypes info) {
        // Each tab clears the rows at once, so the old type's articles disappear before the reply
        // arrives. It then resets to page 1, highlights itself and fetches types[0], [1] or [2]
        // respectively.
        tv_hot_article.setOnClickListener(new View.OnClickListener() {//热门文章
            @Override
            public void onClick(View v) {
                articleList.clear();//清空当前集合
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                tv_hot_article.setTextColor(getResources().getColor(R.color.green));
                tv_command.setTextColor(getResources().getColor(R.color.gray));
                tv_funny.setTextColor(getResources().getColor(R.color.gray));
                typeId = info.types.get(0).id + "";
                getDepartContent();
            }
        });
        tv_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                tv_hot_article.setTextColor(getResources().getColor(R.color.gray));
                tv_funny.setTextColor(getResources().getColor(R.color.gray));
                tv_command.setTextColor(getResources().getColor(R.color.green));
                typeId = info.types.get(1).id + "";
                getDepartContent();
            }
        });
        tv_funny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                tv_hot_article.setTextColor(getResources().getColor(R.color.gray));
                tv_command.setTextColor(getResources().getColor(R.color.gray));
                tv_funny.setTextColor(getResources().getColor(R.color.green));
                typeId = info.types.get(2).id + "";
                getDepartContent();
            }
        });
        // Toggles the grid of extra types; moreShow holds the state that picks the arrow image and
        // the label text.
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是打开的，就切换为关闭，如果是关闭的，就切换到打开
                if (moreShow) {
                    iv_arrow.setImageResource(R.drawable.img_hotdoc_unlaunch);
                    gv_more.setVisibility(View.GONE);
                    tv_more.setText("更多");
                    moreShow = false;
                } else {
                    tv_more.setText("收起");
                    iv_arrow.setImageResource(R.drawable.img_hotdoc_launch);
                    gv_more.setVisibility(View.VISIBLE);
                    moreShow = true;
                }
                moreAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取所有类别
     */
    private void getTypes() {
        Map<String, String> params = new HashMap<>();
        // The same links.json endpoint also serves articles; this flag marks a type request, and
        // the reply is read as Bean_AllTypes.
        params.put("types", "true");//获取类别
        PostTools.postData(getActivity(), CommonUtils.MAIN_URL + "/links.json", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取到的所有类别---" + response);
                Bean_AllTypes info = new Gson().fromJson(response, Bean_AllTypes.class);
                // Listeners and titles are set only from a successful reply, so the tabs do
                // nothing until the type list arrives.
                if (info != null && info.error == 0) {
                    // The listeners capture info, so the tab ids come from this reply.
                    allClickListener(info);
                    initTypesTitle(info);
                }
            }
        });
    }

    /**
     * 设置类别标题
     */
    private void initTypesTitle(Bean_AllTypes info) {
        // Cleared first so that a repeated type reply does not duplicate grid entries.
        moreTypeList.clear();//清空数据
        // At least three types are expected here, since get(0) to get(2) fill the tabs.
        tv_hot_article.setText(info.types.get(0).title);
        tv_command.setText(info.types.get(1).title);
        tv_funny.setText(info.types.get(2).title);
        // With 5 types, indices 3 and 4 go to the grid; with 3 or fewer, the grid stays empty.
        if (info.types.size() > 3) {
            for (int i = 3; i < info.types.size(); i++) {
                moreTypeList.add(info.types.get(i));
            }
        }
    }

    /**
     * 获取具体类型下的文章数据
     */
    private void getDepartContent() {
        Map<String, String> params = new HashMap<>();
        Tools.debug("pageIndex---" + pageIndex + "---typeId---" + typeId);
        params.put("page", pageIndex + "");
        // Empty until a tab or grid item is chosen.
        params.put("type", typeId);//类别id
        PostTools.postData(getActivity(), CommonUtils.MAIN_URL + "/links.json", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取的种类对应文章列表---" + response);
                // Any reply ends a refresh, an empty one or an error code too.
                xListView.stopRefresh();
                if (!TextUtils.isEmpty(response)) {
                    info = new Gson().fromJson(response, Bean_Article.class);
                    if (info.error == 0) {
                        // Here the adapter gets the reply's prefix as its domain.
                        domain = info.prefix;
                        adapter.setDomain(domain);
                        // Rows are cleared on page 1 even when the reply carries no list.
                        if (pageIndex == 1) {
                            articleList.clear();
                        }
                        if (info.page != null && info.page.list != null) {
                            // A page shorter than pageSize ends paging: with pageSize 10 and 6
                            // rows returned, pull-to-load is turned off.
                            if (info.page.list.size() < info.page.pageSize) {
                                xListView.setPullLoadEnable(false);
                            } else {
                                xListView.setPullLoadEnable(true);
                            }
                            articleList.addAll(info.page.list);
                            // The check uses the whole list. After page 1 with 5 rows,
                            // setVisiableBottom is called; once load-more brings the total to 12,
                            // the list is set visible instead.
                            if (articleList.size() < 7) {
                                xListView.setVisiableBottom();
                            } else {
                                xListView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the current typeId and restarts at page 1, so the reply clears the rows.
        pageIndex = 1;
        getDepartContent();
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the next page of the same type, and its rows are appended.
        pageIndex++;
        getDepartContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tools.debug("====fragment=====onResume-------------");
        // typeId and pageIndex are kept, so coming back from an article, a refresh or load-more
        // stays with the chosen tab and its rows.
    }
}
