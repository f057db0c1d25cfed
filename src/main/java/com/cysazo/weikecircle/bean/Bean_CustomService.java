/*
 * Gson model of a reply with an error code, a message and phone entries as string maps.
 */
package com.cysazo.weikecircle.bean;

import java.util.List;
import java.util.Map;

public class Bean_CustomService {

	public int error;
	public String msg;
	public List<Map<String,String>> tels;

}
