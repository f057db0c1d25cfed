package com.cysazo.weikecircle.bean;

/**
 * id is an int here, while Article ids are strings.
 */
public class Bean_Type {
	/**
	 * id : 186
	 * sortId : 0
	 * title : 分类12
	 */

	public int id;
	public int sortId;
	public String title;
}
