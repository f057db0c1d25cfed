/*
 * Static helpers keep first-start and login flags, phone number, expiry, scheme and token in the
 * private preferences file "carSchool". Each call fetches the preferences through the application
 * context, stores them in the static setting field, and writes with commit(), which finishes the
 * write before returning. Getters fall back to true for first start, false for login and "" for
 * the strings. tokenString is an in-memory copy of the token that changes only in setToken and
 * getToken, so PostTools sees a token only after one of them has run in the current process.
 */
package com.cysazo.weikecircle.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @desc 操作SharedPrefrence
 */
public class AppPrefrence {
    private static final String FIRSTSTART = "firstStart";// 是否第一次启动
    private static final String ISLOGIN="isLogin";//是否已经登录
    private static final String PHONE="phone";//手机号
    private static final String EXPIREDATE="expiredate";//到期时间
    private static String PHONETYPE="phoneType";//方案
    private static final String TOKEN = "token";//token

    /**
     * Reassigned on every call; it only holds the preferences fetched last.
     */
    private static SharedPreferences setting;
    /**
     * Read by PostTools.postData; while it is empty, requests are sent without a token check.
     */
    public  static String tokenString = "";


    private static SharedPreferences getSp(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences(
                        "carSchool", Context.MODE_PRIVATE);
        return sp;

    }

    /** 设置是不是第一次启动该app */
    public static void setFirstStart(Context context, boolean isFirstStart) {
        // Using the application context keeps the static field from holding on to an Activity.
        setting = getSp(context.getApplicationContext());
        setting.edit().putBoolean(FIRSTSTART, isFirstStart).commit();
    }

    /** 获取是不是第一次启动该app，默认为true */
    public static boolean getFirstStart(Context context) {
        setting = getSp(context.getApplicationContext());
        // With the true default, a fresh install counts as a first start until
        // setFirstStart(context, false) is stored.
        return setting.getBoolean(FIRSTSTART, true);
    }

    /******************************************************************************************/
    //设置是否登录
    public static void setIsLogin(Context context,boolean isLoginSp){
        setting = getSp(context.getApplicationContext());
        setting.edit().putBoolean(ISLOGIN, isLoginSp).commit();
    }
    //获取是否登录
    public static boolean getIsLogin(Context context){
        setting = getSp(context.getApplicationContext());
        return setting.getBoolean(ISLOGIN,false);
    }
    /******************************************************************************************/
    //设置手机号码
    public static void setPhoneNumber(Context context,String loginPhone){
        setting = getSp(context.getApplicationContext());
        setting.edit().putString(PHONE, loginPhone).commit();
    }

    //获取手机号码
    public static String getPhoneNumber(Context context){
        setting = getSp(context.getApplicationContext());
        return setting.getString(PHONE,"");
    }
    /******************************************************************************************/
    //设置到期时间
    public static void setExpiredate(Context context,String expiredate){
        setting = getSp(context.getApplicationContext());
        setting.edit().putString(EXPIREDATE, expiredate).commit();
    }

    //获取到期时间
    public static String getExpiredate (Context context){
        setting = getSp(context.getApplicationContext());
        return setting.getString(EXPIREDATE,"");
    }

    /******************************************************************************************/
    //方案
    public static void setPhoneType(Context context,String phoneType){
        setting = getSp(context.getApplicationContext());
        setting.edit().putString(PHONETYPE, phoneType).commit();
    }

    //获取方案
    public static String getPhoneType (Context context){
        setting = getSp(context.getApplicationContext());
        return setting.getString(PHONETYPE,"");
    }

    /******************************************************************************************/
    /**
     * TOKEN
     */
    public static void setToken(Context context, String token) {

        setting = getSp(context.getApplicationContext());
        // The memory copy is updated before the write, so the next post uses the new token right
        // away; passing "" turns the token check off.
        tokenString = token;
        setting.edit().putString(TOKEN, token).commit();
    }

    public static String getToken(Context context) {

        setting = getSp(context.getApplicationContext());
        //设置当前Token
        tokenString =setting.getString(TOKEN,"");
        return setting.getString(TOKEN,"");

    }

}
