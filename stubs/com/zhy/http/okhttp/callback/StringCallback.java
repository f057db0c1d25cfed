/*
 * Stand-in for OkHttpUtils' string callback (see OkHttpUtils): the reply body on success, the
 * failure otherwise, both on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
