/*
 * Signs a user in with a phone number and password, and links to the registration and password
 * recovery screens. Tapping login checks that both trimmed fields are non-empty, shows a wait
 * dialog and posts the credentials. The reply dismisses that dialog and then either stores the
 * session and opens the main screen, shows the server's message, or, for code 4, opens a reminder
 * dialog with a number to dial. Text watchers show a clear icon only for the field last edited,
 * and they color the login button by whether the password is empty.
 */
package com.cysazo.weikecircle.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.MainActivity;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class Login extends Activity implements View.OnClickListener{

	private ImageView iv_back;
	private ImageView iv_pwd_show;
	private EditText et_phone;
	private EditText et_password;
	private TextView find_password;
	private TextView tv_regist;
	private TextView tv_title;
	private ImageView iv_delete;
	private ImageView iv_delete2;
	/**
	 * Toggled by iv_pwd_show; it starts false, so the first tap reveals the password.
	 */
	private boolean show;
	private Button btn_login;
	/**
	 * Wait dialog built in showLoginDialog; the login reply dismisses it, so it must be assigned
	 * before the post starts.
	 */
	private Dialog dialog;
	private Dialog remindDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_pwd_show = (ImageView) findViewById(R.id.iv_pwd_show);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		find_password = (TextView) findViewById(R.id.find_password);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_login = (Button) findViewById(R.id.btn_login);
		iv_delete2 = (ImageView) findViewById(R.id.iv_delete2);
		
		//初始化title
		tv_title.setText("登录");
		
		iv_back.setOnClickListener(this);
		iv_pwd_show.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		find_password.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_delete2.setOnClickListener(this);
		
		setDeleteImgShow();
	}

	private void setDeleteImgShow() {
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the phone, including clearing it through iv_delete, shows its
				// clear icon and hides the password's, so only one clear icon is visible at a
				// time.
				iv_delete.setVisibility(View.VISIBLE);
				iv_delete2.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				iv_delete2.setVisibility(View.VISIBLE);
				iv_delete.setVisibility(View.GONE);
				// Only the password decides the button color, so a typed password turns it green
				// even while the phone is empty; the phone is checked on tap instead.
				if(!TextUtils.isEmpty(s.toString())){
					btn_login.setBackgroundColor(getResources().getColor(R.color.green));
				}else{
					btn_login.setBackgroundColor(getResources().getColor(R.color.gray));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_pwd_show:
			// Swapping the transformation method toggles between masked and plain text without
			// changing the typed value.
			if(show){
				show = false;
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				show = true;
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.iv_delete:
			et_phone.setText("");
			break;
		case R.id.iv_delete2:
			et_password.setText("");
			break;
		case R.id.find_password:
			startActivity(new Intent(this,FindPassword.class));
			break;
		case R.id.tv_regist:
			startActivity(new Intent(this,Regist.class));
			break;
		case R.id.btn_login:
			// Both fields are trimmed before the check, so input made only of spaces counts as
			// empty and no request is sent.
			if(TextUtils.isEmpty(et_phone.getText().toString().trim())){
				Tools.toastMsg(Login.this, "请输入手机号");
				break;
			}
			if(TextUtils.isEmpty(et_password.getText().toString().trim())){
				Tools.toastMsg(Login.this, "请输入密码");
				break;
			}
			showLoginDialog();
			break;
		}
	}

	private void showLoginDialog() {
		dialog = new Dialog(Login.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(Login.this, R.layout.login_dialog, null);
		dialog.setContentView(view);
		Tools.setDialogParams(Login.this, dialog, 0.15f);
		dialog.show();
		// login() runs after dialog.show(), so the dialog already exists when the reply dismisses
		// it.
		login();
	}

	private void login() {
		Map<String, String> params = new HashMap<String, String>();
		// The values are read and trimmed the same way as in the empty checks, so what is sent
		// matches what passed them.
		params.put("phone", et_phone.getText().toString().trim());
		params.put("password", et_password.getText().toString().trim());
		PostTools.postData(this, CommonUtils.MAIN_URL + CommonUtils.LOGIN_URL, params, new PostCallBack(){
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				dialog.dismiss();
				// the response carries the session token, so only its length is logged
				Tools.debug("登录----" + (response == null ? 0 : response.length()));
				// Reply codes: 0 logs in, 4 opens the reminder dialog with msg and tel, and any
				// other code shows msg as a toast. An empty reply leaves the screen as it is.
				Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
				if(info == null){
					return;
				}
				if(info.error == 0){
					Tools.toastMsg(Login.this, "登录成功");
					// Phone, login flag, token and expiry date are stored before MainActivity
					// starts, so they are in place when the next screen opens.
					AppPrefrence.setPhoneNumber(Login.this, et_phone.getText().toString().trim());
					AppPrefrence.setIsLogin(Login.this, true);
					AppPrefrence.setToken(Login.this, info.token);
					AppPrefrence.setExpiredate(Login.this, info.expireDate);
					startActivity(new Intent(Login.this, MainActivity.class));
					finish();
					Tools.hideSoftKeyboard(Login.this, et_password);
				}else if(info.error == 4){
						showRemindDailog(info.msg, info.tel);
				}else{
					Tools.toastMsg(Login.this, info.msg);
				}
			}
		});
	}

	/**
	 * Shows the server's message and a phone number; tapping the call icon opens the dialer with
	 * that number filled in, for example tel "123" gives the URI "tel:123".
	 */
	private void showRemindDailog(String msg,final String tel) {
		remindDialog = new Dialog(Login.this);
		remindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(Login.this, R.layout.over_due_dialog, null);
		remindDialog.setContentView(view);
		Tools.setDialogParams(Login.this, remindDialog, 0.2f);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		TextView tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
		tv_phone_number.setText(tel);
		ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
		iv_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From API level 23 (M), CALL_PHONE is granted at run time; while it is not
				// granted, this branch only asks for it and starts no dial, so the user taps again
				// after granting.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			        if (ContextCompat.checkSelfPermission(Login.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 7);
				    } else {
				    	Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				    	// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
				    	dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(dial);
				    }
				} else {
				    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				    dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(dial);
				}
			}
		});
		remindDialog.show();
	}
}
