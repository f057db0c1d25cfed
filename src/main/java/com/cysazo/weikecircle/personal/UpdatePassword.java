/*
 * Screen for changing the account password, with an old-password field and a new-password field.
 * Each field has a clear icon and a show/hide icon. Save checks that both trimmed fields are
 * non-empty, then posts the old password, the new password and the stored token to the change
 * endpoint. The reply comes back in a callback. If the reply's error code is 0, the stored phone
 * number, login flag and token are cleared, a toast asks the user to log in again, and the screen
 * returns RESULT_OK with an "UPDATE" extra and closes.
 */
package com.cysazo.weikecircle.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

public class UpdatePassword extends Activity implements View.OnClickListener{
    private ImageView iv_back,iv_delete,iv_delete2,iv_oldpwd_show,iv_newpwd_show;
    private TextView tv_title;
    private EditText et_new_password,et_old_password;
    private Button btn_save;
    /**
     * Set from the trimmed field text in the save branch of onClick and read by updatePassword, so
     * updatePassword must only run after that step or it posts null or stale values.
     */
    private String oldPassword,newPassword;
    /**
     * Both start false, so the first tap on an eye icon switches that field to plain text, and
     * each later tap flips it back and forth.
     */
    private boolean oldShow,newShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);

        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        iv_delete=(ImageView)findViewById(R.id.iv_delete);
        iv_delete2=(ImageView)findViewById(R.id.iv_delete2);
        iv_oldpwd_show=(ImageView)findViewById(R.id.iv_oldpwd_show);
        iv_newpwd_show=(ImageView)findViewById(R.id.iv_newpwd_show);
        et_old_password=(EditText)findViewById(R.id.et_old_password);
        et_new_password=(EditText)findViewById(R.id.et_new_password);
        btn_save=(Button)findViewById(R.id.btn_save);


        iv_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_delete2.setOnClickListener(this);
        iv_oldpwd_show.setOnClickListener(this);
        iv_newpwd_show.setOnClickListener(this);

        btn_save.setOnClickListener(this);

        tv_title.setText("修改密码");

        // Must come after the findViewById calls, because the watchers dereference the field and
        // icon references bound above.
        setDeleteImgShow();

    }

    /**
     * Only one clear icon shows at a time: the one for the field edited last. onTextChanged also
     * fires when text is removed, so an icon stays visible even after its field is emptied.
     */
    private void setDeleteImgShow() {
        et_old_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iv_delete.setVisibility(View.VISIBLE);
                iv_delete2.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                iv_delete2.setVisibility(View.VISIBLE);
                iv_delete.setVisibility(View.GONE);
                // The save button colour follows only the new-password field, for example green
                // after typing "a" and gray after deleting it. The button stays clickable in both
                // colours, and the real checks happen in onClick.
                if(!TextUtils.isEmpty(s.toString()))
                    btn_save.setBackgroundColor(getResources().getColor(R.color.green));
                else
                    btn_save.setBackgroundColor(getResources().getColor(R.color.gray));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save:
                // Trimming makes a field of only spaces count as empty and strips outer spaces
                // before sending, so "  abc " is posted as "abc".
                oldPassword=et_old_password.getText().toString().trim();
                newPassword=et_new_password.getText().toString().trim();
                // The old password is checked first, so with both fields empty only the
                // old-password prompt appears.
                if( TextUtils.isEmpty(oldPassword)){
                    Tools.toastMsg(this,"请输入原密码");
                }else if(TextUtils.isEmpty(newPassword)){
                    Tools.toastMsg(this,"请输入新密码");
                }else{
                    updatePassword();
                }
                break;
            case R.id.iv_delete:
                // Setting empty text fires the TextWatcher, which re-shows this icon and hides the
                // other one. Clearing the new field this way also turns the save button gray.
                et_old_password.setText("");
                break;
            case R.id.iv_delete2:
                et_new_password.setText("");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_oldpwd_show:
                // PasswordTransformationMethod masks the characters and
                // HideReturnsTransformationMethod shows them as plain text. The flag records which
                // one is applied.
                if(oldShow){
                    oldShow=false;
                    et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    oldShow=true;
                    et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.iv_newpwd_show:
                if(newShow){
                    newShow=false;
                    et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    newShow=true;
                    et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }

    }

    private void updatePassword(){
        // The server reads the old password under "old", the new one under "cur", and the session
        // under "token".
        Map<String,String> params=new HashMap<String,String>();
        params.put("old",oldPassword);
        params.put("cur",newPassword);
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData(this, CommonUtils.MAIN_URL + "/user/password/change.json", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("修改密码---" + response);
                // Only error == 0 is acted on. Any other code, or an empty reply, leaves the screen
                // open with both fields kept.
                Bean_SimpleInfo bean_simpleInfo = new Gson().fromJson(response, Bean_SimpleInfo.class);
                if (bean_simpleInfo != null && bean_simpleInfo.error == 0) {
                    Intent intent=new Intent();
                    intent.putExtra("UPDATE", true);
                    // Clearing the phone number, login flag and token logs the user out locally,
                    // because the old token is no longer sent once the password has changed.
                    AppPrefrence.setPhoneNumber(UpdatePassword.this, "");
                    AppPrefrence.setIsLogin(UpdatePassword.this,false);
                    AppPrefrence.setToken(UpdatePassword.this,"");
                    Tools.toastMsg(UpdatePassword.this,"修改密码成功，请重新登录");
                    // The result is set before finish() so the launching screen receives RESULT_OK
                    // and the "UPDATE" flag.
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }
}
