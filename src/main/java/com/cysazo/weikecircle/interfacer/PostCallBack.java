/*
 * Base callback for string requests: a failure is only logged with the request URL and the
 * exception, and onResponse does nothing, so callers override it to handle the reply.
 */
package com.cysazo.weikecircle.interfacer;

import com.cysazo.weikecircle.utils.Tools;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 请求回调：onResponse在主线程收到返回内容，请求失败只记录日志
 */
public class PostCallBack extends StringCallback {

    @Override
    public void onError(Call call, Exception e) {
        Tools.debug("请求失败---" + call.request().url() + "---" + e);
    }

    @Override
    public void onResponse(String response) {
    }
}
