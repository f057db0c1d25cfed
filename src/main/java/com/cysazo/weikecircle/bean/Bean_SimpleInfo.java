/*
 * Gson model shared by several replies; each reads error and msg plus whichever other fields it
 * fills, such as token and expireDate on login.
 */
package com.cysazo.weikecircle.bean;

public class Bean_SimpleInfo {

		public int error;
		public String msg;
		public String version;
		public String url;
		public String description;
		public String title;
		public String img;
		public String result;
		public String tel;
		public String prefix;
		public String token;
		public String domain;
		public String expireDate;

}
