/*
 * Gson model of a reply holding an error code, one page of articles and the list of article types.
 */
package com.cysazo.weikecircle.bean;

import java.util.List;

public class Bean_AllTypes {

	public int error;
	public PageContent page;

	public class PageContent {

		public int page;
		public int pageSize;
		public List<Bean_Article.Article> list;

	}

	public List<Bean_Type> types;

}
