/*
 * Gson model of an advert upload reply: error code, message, image domain and the stored advert.
 */
package com.cysazo.weikecircle.bean;

public class Bean_UploadAdvert {

	public int error;
	public Advert ad;
	public String domain;
	public String msg;

	public class Advert {

		public String href;
		public String userId;
		public String id;
		public String img;
		public String type;	//1 是上面的广告，2是下面的广告
	}
}
