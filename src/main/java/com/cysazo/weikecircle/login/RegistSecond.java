/*
 * Second step of both sign-up and password reset: the user enters the SMS code received and a
 * password, which are posted together with the phone number passed from the previous screen. The
 * intent extra "type" picks the flow once in onCreate, setting the title, the SMS path, the submit
 * path and the success text. "1" means sign-up, and anything else, including a missing extra,
 * means reset. A 60-second countdown runs from creation and again after each resend, keeping the
 * resend text unclickable until it ends.
 */
package com.cysazo.weikecircle.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class RegistSecond extends Activity implements View.OnClickListener{

	private EditText et_code;
	private EditText et_password;
	private TextView iv_resend;
	private ImageView iv_delete;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_show;
	private ImageView iv_pwd_show;
	private Button btn_commit;
	/**
	 * "1" selects sign-up; any other value, null included, selects password reset.
	 */
	private String type;
	/**
	 * Phone number from the previous screen; it goes into the SMS path and the submit body, and
	 * cannot be edited here.
	 */
	private String phoneNumber;
	private boolean show;
	private String smsUrl;
	private String btnUrl;
	private String remindString;
	/**
	 * Latest countdown started by countTime; onDestroy cancels it.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_second);
		type = getIntent().getStringExtra("type");
		phoneNumber = getIntent().getStringExtra("phone");
		
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		iv_resend = (TextView) findViewById(R.id.iv_resend);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_show = (TextView) findViewById(R.id.tv_show);
		iv_pwd_show = (ImageView) findViewById(R.id.iv_pwd_show);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		
		// smsUrl is the SMS path and btnUrl the submit path. For example, with type "1" and phone
		// p, a resend posts to MAIN_URL + "/reg/sms/" + p + ".json".
		if("1".equals(type)){
			tv_title.setText("手机号注册");
			smsUrl = "/reg/sms/";
			btnUrl = "/reg.json";
			remindString = "注册成功，请登录";
		}else{
			tv_title.setText("找回密码");
			smsUrl = "/password/sms/";
			btnUrl = "/password/reset.json";
			remindString = "找回密码成功，请登录";
		}
		
		iv_back.setOnClickListener(this);
		iv_resend.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		iv_pwd_show.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		
		tv_show.setText("已向手机" + phoneNumber + "发送验证码");
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button color tracks only whether the password is empty; the code field is
				// checked on tap.
				if(TextUtils.isEmpty(s.toString())){
					btn_commit.setBackgroundColor(getResources().getColor(R.color.gray));
				}else{
					btn_commit.setBackgroundColor(getResources().getColor(R.color.green));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		countTime();
	}

	private void countTime() {
		// Runs for 60000 ms with a tick every 1000 ms.
		timer = new CountDownTimer(60000, 1000){

			@Override
			public void onFinish() {
				iv_resend.setText("重新发送");
				iv_resend.setTextColor(getResources().getColor(R.color.colorAccent));
				// Only the end of the countdown makes the resend text tappable again.
				iv_resend.setClickable(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, rounded down by integer division: 59999 ms shows 59. Each
				// tick also keeps the text unclickable.
				iv_resend.setText(millisUntilFinished/1000 + "秒重新获取");
				iv_resend.setClickable(false);
			}
			
		}.start();
	}

	/**
	 * The countdown stops with the screen, so it no longer updates views that are gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_delete:
			et_password.setText("");
			break;
		case R.id.iv_pwd_show:
			if(show){
				show = false;
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				show = true;
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.btn_commit:
			// The code is checked before the password, both trimmed; the first empty one is
			// reported and nothing is sent.
			if(TextUtils.isEmpty(et_code.getText().toString().trim())){
				Tools.toastMsg(RegistSecond.this, "请输入验证码");
				break;
			}
			
			if(TextUtils.isEmpty(et_password.getText().toString().trim())){
				Tools.toastMsg(RegistSecond.this, "请输入密码");
				break;
			}
			//开始注册
			regist();
			break;
		case R.id.iv_resend:
			//重新发送
			countTime();
			iv_resend.setTextColor(getResources().getColor(R.color.black));
			reSendVerifyCode();
			break;
		}
	}

	/**
	 * On error 0 it returns RESULT_OK with SUCCESS=true to the caller and closes. Otherwise it
	 * shows the server's msg and stays open; an empty reply shows nothing.
	 */
	private void regist() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);
		params.put("password", et_password.getText().toString().trim());
		params.put("code", et_code.getText().toString().trim());
		PostTools.postData(RegistSecond.this, CommonUtils.MAIN_URL + btnUrl, params, new PostCallBack(){
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("注册/找回密码---" + response);
				Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
				if(info == null){
					return;
				}
				if(info.error == 0){
					Intent intent = new Intent();
					intent.putExtra("SUCCESS", true);
					// The result is set before finish so that the calling screen receives it.
					RegistSecond.this.setResult(RESULT_OK,intent);
					Tools.toastMsg(RegistSecond.this, remindString);
					RegistSecond.this.finish();
				}else{
					Tools.toastMsg(RegistSecond.this, info.msg);
				}
			}
		});
	}

	private void reSendVerifyCode() {
		// The body stays empty; the phone number travels in the path instead.
		Map<String, String> params = new HashMap<String, String>();
		
		PostTools.postData(this, CommonUtils.MAIN_URL + smsUrl + phoneNumber + ".json", params, new PostCallBack(){
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				Tools.debug("重新获取手机验证码---" + response);
				Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
				
				// Success and an empty reply show nothing; only a nonzero error shows msg.
				if(info != null && info.error != 0){
					Tools.toastMsg(RegistSecond.this, info.msg);
				}
			}
		});
	}
}
