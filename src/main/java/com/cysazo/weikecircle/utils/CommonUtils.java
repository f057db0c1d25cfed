/*
 * Global values live in static fields: a base server address that the relative request paths below
 * are appended to, and a selected position that starts at -1.
 */
package com.cysazo.weikecircle.utils;

/**
 * 该类放置项目公共数据
 */
public class CommonUtils {
    public static int SELECT_POSITION=-1;

    //请求基础地址
    public static String MAIN_URL="http://server.example";
    //注册地址
    public static String REGIST_URL="/reg.json";
    //登录地址
    public static String LOGIN_URL="/login.json";

    //账户信息
    public static String ACCOUNT_URL="/user/shares.json";

    public static String REMAIND_URL="http://images.example/android.jpg";
}
