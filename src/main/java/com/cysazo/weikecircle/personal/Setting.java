/*
 * Settings screen offering a password change and logout. Logout clears the stored phone, login
 * flag and token, opens Login, and finishes with RESULT_OK and OUT=true for the screen that
 * started it. A password change that UpdatePassword reports with UPDATE=true goes through the same
 * backToLogin; backToLogin itself does not touch the stored values.
 */
package com.cysazo.weikecircle.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.login.Login;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.Tools;

/**
 * 设置：修改密码、退出登录。退出后返回RESULT_OK和OUT=true，PersonalFragment据此关闭首页
 */
public class Setting extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_update_password).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_update_password:
                // onActivityResult below checks only the result code and the UPDATE extra, not
                // this request code.
                startActivityForResult(new Intent(this, UpdatePassword.class), 1);
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.logout_dialog, null);
        ((TextView) view.findViewById(R.id.tv_desc)).setText("确定退出登录吗？");
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The stored values are cleared before backToLogin, so Login starts with nothing
                // saved.
                AppPrefrence.setPhoneNumber(Setting.this, "");
                AppPrefrence.setIsLogin(Setting.this, false);
                AppPrefrence.setToken(Setting.this, "");
                backToLogin();
            }
        });
        dialog.setContentView(view);
        // Width becomes 0.8 and height 0.2 of the screen, set before the dialog is shown.
        Tools.setDialogParams(this, dialog, 0.2f);
        dialog.show();
    }

    /**
     * 打开登录页，并通知PersonalFragment关闭首页
     */
    private void backToLogin() {
        // Login is opened first; setResult has to come before finish, or the caller never receives
        // OUT.
        startActivity(new Intent(this, Login.class));
        Intent intent = new Intent();
        intent.putExtra("OUT", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("UPDATE", false)) {
            backToLogin();
        }
    }
}
