/*
 * Sends a form POST through OkHttpUtils, and first checks any cached token with the server. With a
 * token, it posts it to MAIN_URL plus "/token/check.json". Error code 3 in the reply clears the
 * login flag, phone and token, opens Login, finishes the activity and drops the original request.
 * Any other reply sends the request with the caller's callback. With no cached token, the request
 * goes out directly, so the caller's callback gets either the real result or the check's error.
 */
package com.cysazo.weikecircle.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.login.Login;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PostTools {
    public static void postData(final Activity act, final String url, final Map<String, String> params, final PostCallBack postCallBack) {
        // The memory copy stays empty until AppPrefrence.setToken or getToken has run in this
        // process.
        if (!TextUtils.isEmpty(AppPrefrence.tokenString)) {
            Map<String, String> tokenParams = new HashMap<String, String>();
            tokenParams.put("token", AppPrefrence.tokenString);
            OkHttpUtils.post().
                    url(CommonUtils.MAIN_URL + "/token/check.json").
                    params(tokenParams).build().
                    execute(new PostCallBack() {
                        @Override
                        public void onError(Call call, Exception e) {
                            super.onError(call, e);
                            // A failed check passes its error to the caller, and the original
                            // request is never sent.
                            postCallBack.onError(call, e);
                        }

                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            Tools.debug("验证token是否过期---" + response);
                            Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
                            // Gson gives null for an empty reply; that case and every code other
                            // than 3 fall through to sending the request.
                            if (info != null && info.error == 3) {
                                Tools.toastMsg(act, "您的账号在另一台设备登录，请重新登录");
                                AppPrefrence.setIsLogin(act, false);
                                AppPrefrence.setPhoneNumber(act, "");
                                // Clearing the token also empties tokenString, so later posts skip
                                // the check.
                                AppPrefrence.setToken(act, "");
                                act.startActivity(new Intent(act, Login.class));
                                act.finish();

                            } else {
                                // The real request starts only after the check has answered.
                                OkHttpUtils.post().
                                        url(url).
                                        params(params).build().
                                        execute(postCallBack);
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
