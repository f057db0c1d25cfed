/*
 * Gson model of a user's adverts: error code, QR code, phone, domain, and top and bottom adverts.
 */
package com.cysazo.weikecircle.bean;

public class UserAdvert {

	public int error;
	public String qr;	//二维码
	public String tel;
	public Bean_UploadAdvert.Advert top;
	public Bean_UploadAdvert.Advert bottom;
	public String domain;


}
