/*
 * Binds a list of articles to list rows, each showing the article's image, title and click count.
 * In one mode it also lets the user delete an article on the server. The constructor's flag fixes
 * the mode for the whole adapter: 1 shows the share button, and any other value shows the delete
 * icon. Tapping delete opens a confirm dialog. Confirming posts the delete, and when the server
 * reports success the article is removed from the list and the rows are redrawn. The list is held
 * by reference, so the caller's list shrinks too.
 */
package com.cysazo.weikecircle.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.bean.Bean_Article;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotArticleAdapter extends BaseAdapter{

	private Activity activity;
	private List<Bean_Article.Article> list;
	private int flag;
	/**
	 * Prefix joined to each article's img path before loading; set it before rows bind, since a
	 * null domain becomes the text "null" in front of the path.
	 */
	private String domain;

	public HotArticleAdapter(Activity activity, List<Bean_Article.Article> list , int flag) {
		this.activity = activity;
		this.list = list;
		this.flag = flag;
	}
	
	public void setDomain(String domain){
		this.domain = domain;
	}

	@Override
	public int getCount() {
		// The count follows the list's live size, so a removal followed by notifyDataSetChanged
		// shrinks the view.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		Button btn_share;
		ImageView iv_delete;
		ImageView item_image;
		TextView tv_introduce;
		TextView tv_click_time;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder vh;
	    // A null convertView means no row is free to reuse, so a new one is inflated and its
	    // holder stored; otherwise the stored holder is read back.
	    if(convertView == null){
	        convertView = View.inflate(activity, R.layout.article_item, null);
	        vh = new ViewHolder();
	        vh.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
	        vh.item_image = (ImageView) convertView.findViewById(R.id.item_image);
	        vh.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
	        vh.tv_click_time = (TextView) convertView.findViewById(R.id.tv_click_time);
	        vh.btn_share = (Button) convertView.findViewById(R.id.btn_share);
	        convertView.setTag(vh);
	    }else{
	        vh = (ViewHolder) convertView.getTag();
	    }
	    if(flag == 1){
	    	vh.btn_share.setVisibility(View.VISIBLE);
	    	vh.iv_delete.setVisibility(View.GONE);
	    }else{
	    	vh.btn_share.setVisibility(View.GONE);
	    	vh.iv_delete.setVisibility(View.VISIBLE);
	    }
	    
	    final Bean_Article.Article article = list.get(position);
	    // The label, a space and the number are joined, so a clickCount of 12 shows the label
	    // followed by " 12".
	    vh.tv_click_time.setText("点击量 " + article.clickCount);
	    // No separator is added: domain "d/" and img "a.png" load "d/a.png", so the domain must
	    // carry its own trailing slash if the path needs one.
	    Glide.with(activity).load(domain + article.img).into(vh.item_image);
	    vh.tv_introduce.setText(article.title);
	    // The listener is reattached on every bind, so a recycled row acts on the article it
	    // shows now, not the one it was inflated for.
	    vh.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A new dialog is built on each tap; cancel only dismisses it, while confirm
					// starts the delete and dismisses at once without waiting for the reply.
					final Dialog dialog = new Dialog(activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = View.inflate(activity, R.layout.logout_dialog, null);
					TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
					TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
					TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
					tv_desc.setText("确定删除吗？");
					dialog.setContentView(view);
					Tools.setDialogParams(activity, dialog, 0.2f);
					tv_cancle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					tv_confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteArticle(article);
							dialog.dismiss();
						}
					});
					dialog.show();
				
			}
		});
		return convertView;
	}

	/**
	 * Sends the row's id together with the stored token. The row is removed locally only when the
	 * server answers with error 0; other codes show nothing. The article, not its position, is
	 * kept, since another delete may shift the positions before the reply.
	 */
	private void deleteArticle(final Bean_Article.Article article) {
		// The body carries the stored login token and the article's id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AppPrefrence.getToken(activity));
		params.put("id", article.id);
		PostTools.postData(activity, CommonUtils.MAIN_URL + "/user/shared/del.json", 
				params, new PostCallBack(){
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						Tools.debug("删除文章----" + response);
						if(!TextUtils.isEmpty(response)){
							Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
							
							if(info.error == 0){
								Tools.toastMsg(activity, "删除成功");
								// remove matches the very object that was bound, since Article has
								// no equals of its own, so only that entry goes even if another
								// has the same id.
								list.remove(article);
								notifyDataSetChanged();
							}
						}
					}
				});
	}

}
