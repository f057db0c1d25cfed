package com.cysazo.weikecircle.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.login.Login;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

public class PostTools {
    public static void postData(final Activity act, final String url, final Map<String, String> params, final PostCallBack postCallBack) {
        if (!TextUtils.isEmpty(AppPrefrence.tokenString)) {
            OkHttpUtils.get().
                    url(CommonUtils.MAIN_URL + "/token/check.json?token=" + AppPrefrence.tokenString).build().
                    execute(new PostCallBack() {
                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            Tools.debug("验证token是否过期---" + response);
                            if (!TextUtils.isEmpty(response)) {
                                Bean_SimpleInfo logBOOK = new Gson().fromJson(response, Bean_SimpleInfo.class);
                                if (logBOOK.error == 3) {
                                    Tools.toastMsg(act, "您的账号在另一台设备登录，请重新登录");
                                    AppPrefrence.setIsLogin(act, false);
                                    AppPrefrence.setPhoneNumber(act, "");
                                    AppPrefrence.setToken(act, "");
                                    act.startActivity(new Intent(act, Login.class));
                                    act.finish();

                                } else {
                                    OkHttpUtils.post().
                                            url(url).
                                            params(params).build().
                                            execute(postCallBack);
                                }
                            }
                        }
                    });
        } else {
            OkHttpUtils.post().
                    url(url).
                    params(params).build().
                    execute(postCallBack);
        }
    }
}
