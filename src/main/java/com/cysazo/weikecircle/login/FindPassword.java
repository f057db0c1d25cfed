/*
 * The field values set here are read later by Regist's onCreate and onClick, so setting them in
 * the constructor takes effect before the screen is built.
 */
package com.cysazo.weikecircle.login;

/**
 * 找回密码第一步，与Regist相同，只是验证码地址和RegistSecond的type不同
 */
public class FindPassword extends Regist {

    public FindPassword() {
        smsUrl = "/password/sms/";
        type = "2";
        title = "找回密码";
    }
}
