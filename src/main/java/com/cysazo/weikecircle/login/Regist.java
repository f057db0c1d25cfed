/*
 * Asks the server to send an SMS code for the typed phone number. When the reply reports success
 * it opens RegistSecond with the phone and a type, and it closes itself once that screen reports
 * success. Subclasses change the flow by assigning smsUrl, type and title before onCreate runs.
 */
package com.cysazo.weikecircle.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.HashMap;

/**
 * 注册第一步：发送验证码，成功后打开RegistSecond(type "1")，完成后关闭。
 * FindPassword只换掉smsUrl、type和标题
 */
public class Regist extends Activity implements View.OnClickListener {

    /**
     * Path segment placed between MAIN_URL and the phone; for example, phone 13800000001 gives
     * MAIN_URL + "/reg/sms/13800000001.json".
     */
    protected String smsUrl = "/reg/sms/";
    /**
     * Passed on to RegistSecond as the "type" extra.
     */
    protected String type = "1";
    protected String title = "手机号注册";
    private EditText et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist);
        et_phone = (EditText) findViewById(R.id.et_phone);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next:
                // Trimmed so that spaces around the number stay out of the URL; an empty result
                // stops here with a toast and no request.
                final String phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Tools.toastMsg(this, "请输入手机号");
                    break;
                }
                // The form is empty; the phone reaches the server only through the URL path.
                PostTools.postData(this, CommonUtils.MAIN_URL + smsUrl + phone + ".json", new HashMap<String, String>(), new PostCallBack() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        Tools.debug("获取手机验证码---" + response);
                        // Gson yields null for an empty reply, which is dropped here with no
                        // message; error 0 means the code was sent, and any other value shows the
                        // server's msg.
                        Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
                        if (info == null) {
                            return;
                        }
                        if (info.error == 0) {
                            // Request code 1 ties the outcome to onActivityResult below.
                            startActivityForResult(new Intent(Regist.this, RegistSecond.class)
                                    .putExtra("type", type).putExtra("phone", phone), 1);
                        } else {
                            Tools.toastMsg(Regist.this, info.msg);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with SUCCESS=true closes this screen; backing out of RegistSecond leaves
        // the user here, free to request a new code.
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("SUCCESS", false)) {
            finish();
        }
    }
}
