/*
 * Gson model of an article-list reply: error code, message, image domain, click statistics and one
 * page of articles.
 */
package com.cysazo.weikecircle.bean;

import java.util.List;

public class Bean_Article {
	public int error;
	public String prefix;
	public String suffix;
	public String domain;
	public CommonInfo statistics;
	public String msg;
	public Pages page;
	
	public class Pages {

		public int page;
		public int pageSize;
		public List<Article> list;

	}

	public class CommonInfo {

		public int count;	//点击量
		public int total;	//总数量
		public int today;	//今日点击量
		public int yesterday;
		public int week;
		public int month;
		public int quarter;
		public int year;

	}

	/**
	 * One article row; HotArticleAdapter joins img to the reply's domain to load the image, and id
	 * is what the delete request sends.
	 */
	public class Article {

		public String id;
		public String title;
		public String img;
		public String content;
		public int sortId;
		public int clickCount;	//点击量
		public String url;

	}
}
