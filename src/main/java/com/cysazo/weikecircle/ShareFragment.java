/*
 * Lets the user paste text and submit it: the share button trims the input, refuses it when empty,
 * shows a progress dialog and calls verifyUrl. verifyUrl posts the field's text to the server's
 * check endpoint and dismisses the dialog when the callback arrives. On a zero error code it opens
 * WebViewActivity with the returned title and the entered text; otherwise it shows the server's
 * message.
 */
package com.cysazo.weikecircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.bean.Bean_SimpleInfo;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;
import com.cysazo.weikecircle.view.WebViewActivity;

import java.util.HashMap;

public class ShareFragment extends Fragment {

    private final static String TAG = ShareFragment.class.getName();

    private EditText et_input_content;
    private ImageView iv_delete;
    private Button btn_share;
    private String content;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.sharecontent, null);
        et_input_content = (EditText) view.findViewById(R.id.et_input_content);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        btn_share = (Button) view.findViewById(R.id.btn_share);

        // Lets the field take focus on touch, while the soft keyboard starts hidden (set below).
        et_input_content.setClickable(true);
        et_input_content.setFocusableInTouchMode(true);

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_input_content.setText("");
                // content is recomputed on every share tap, so this reset only keeps it in step
                // with the cleared field.
                content = "";
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this trimmed copy is checked for emptiness; verifyUrl reads the field again
                // and sends the untrimmed text.
                content = et_input_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Tools.toastMsg(getActivity(), "请输入要分享的内容");
                } else {
                    // Only the onResponse callback in verifyUrl closes this dialog.
                    Tools.showDialog(getActivity(), 0.18f, "正在分享...");//显示dialog
                    verifyUrl();
                }
            }
        });

        // Applies to the host activity's window, not only this page, and is set again each time
        // the view is created.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//默认隐藏软键盘

        return view;
    }

    /**
     * 验证用户链接
     */
    private void verifyUrl() {
        HashMap<String, String> params = new HashMap<>();
        // The raw field text, surrounding spaces included, is what the server checks.
        params.put("url", et_input_content.getText().toString());
        PostTools.postData(getActivity(), CommonUtils.MAIN_URL + "/user/gen/check.json", params,
                new PostCallBack() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        // Dismissed before the response is checked, so an empty response still
                        // clears the progress dialog and does nothing else.
                        Tools.dismissDialog();
                        Tools.debug("验证用户url--" + response);
                        if (!TextUtils.isEmpty(response)) {
                            Bean_SimpleInfo info = new Gson().fromJson(response, Bean_SimpleInfo.class);
                            // error 0 means the link passed the check. The title comes from the
                            // server, while the url is read from the field when the response
                            // arrives, so edits made while waiting are what gets opened.
                            if (info.error == 0) {//验证链接成功
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("title", info.title);
                                intent.putExtra("url", et_input_content.getText().toString());
                                startActivity(intent);
                            } else {//验证失败
                                Tools.toastMsg(getActivity(), info.msg);
                            }
                        }
                    }
                });
    }
}
