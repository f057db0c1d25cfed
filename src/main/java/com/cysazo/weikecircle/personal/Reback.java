/*
 * Collects a feedback message and posts it with the login token to the feedback endpoint. One
 * click handler serves the clear, submit and back buttons. Submit checks the trimmed text, shows a
 * progress dialog and starts the request. The response callback closes the dialog and reports the
 * outcome, and on success it clears the field and closes the screen.
 */
package com.cysazo.weikecircle.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class Reback extends Activity implements View.OnClickListener {
     private ImageView iv_back,iv_delete;
     private TextView tv_title;
     private EditText  et_input_content;
     private Button btn_commit;

     /**
      * Trimmed text checked on submit; commitReback reads the field again rather than using this
      * value.
      */
     private String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reback);
         iv_back =(ImageView)findViewById(R.id.iv_back);
         iv_delete =(ImageView)findViewById(R.id.iv_delete);
         tv_title =(TextView)findViewById(R.id.tv_title);
        et_input_content = (EditText)findViewById(R.id.et_input_content);
        btn_commit = (Button)findViewById(R.id.btn_commit);
        tv_title.setText("反馈建议");
        iv_delete.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; onCreate registers this activity as the listener for all three
        // buttons.
        switch (v.getId()){
            case R.id.iv_delete:
                et_input_content.setText("");
                break;
            case R.id.btn_commit:
                content = et_input_content.getText().toString().trim();
               // Input that is only whitespace becomes empty after trim and is refused with a
               // prompt.
               if(TextUtils.isEmpty(content)){

                   Tools.toastMsg(this,"请填写反馈建议或意见");
               }else{
                   // The dialog opened here is closed in the response callback.
                   Tools.showDialog(this,0.15f,"正在提交...");
                   commitReback();
               }

                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void commitReback() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(this));
        params.put("content",et_input_content.getText().toString().trim());

        PostTools.postData(this, CommonUtils.MAIN_URL+"/user/feedback.json", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("提交反馈内容---"+response);
                // The dialog is closed before the response is checked, so it goes away even when
                // the reply is empty or reports an error.
                Tools.dismissDialog();
                if(!TextUtils.isEmpty(response)){
                    Bean_SimpleInfo info = new Gson().fromJson(response,Bean_SimpleInfo.class);
                    // error 0 means success: the field is cleared and the activity finishes.
                    // Otherwise the server's msg is shown and the text stays for another try.
                    if(info.error == 0){

                        Tools.toastMsg(Reback.this,"提交成功");
                        et_input_content.setText("");
                        finish();
                    }else{

                        Tools.toastMsg(Reback.this,info.msg);
                    }
                }
            }
        });

    }


}
