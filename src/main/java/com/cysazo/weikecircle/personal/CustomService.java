/*
 * Shows the customer-service phone list. It posts an empty form to the service endpoint, parses
 * the reply, and appends the returned entries to the list behind the ListView adapter. The adapter
 * is built around that same list object, so rows appear by adding to it and calling
 * notifyDataSetChanged.
 */
package com.cysazo.weikecircle.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.adapter.CustomServiceAdapter;
import com.cysazo.weikecircle.bean.Bean_CustomService;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomService extends Activity {
     private ImageView iv_back;
     private TextView tv_title;
     private ListView lv_service;
     /**
      * Shared with CustomServiceAdapter, so it must be changed in place; assigning a new list
      * would leave the adapter showing the old one.
      */
     private List<Map<String,String>> list;
     private CustomServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_service);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        lv_service =(ListView) findViewById(R.id.lv_service);
         tv_title.setText("客服");

        list = new ArrayList<>();
        if(adapter == null){

            adapter = new CustomServiceAdapter(this,list);
        }

        lv_service.setAdapter(adapter);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        getServiceData();
    }

    private void getServiceData() {
        // No token is sent; the request form is empty.
        Map<String,String> params = new HashMap<String, String>();

        PostTools.postData(this, CommonUtils.MAIN_URL+"/service/tel.json", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("客服电话---"+response);
                // An empty response is skipped without any message; a non-empty one is parsed with
                // Gson.
                if(!TextUtils.isEmpty(response)){

                    Bean_CustomService info = new Gson().fromJson(response,Bean_CustomService.class);
                    if(info.error == 0){

                        // Entries are appended, so each successful response adds to the rows
                        // already shown.
                        list.addAll(info.tels);
                        adapter.notifyDataSetChanged();
                    }else{

                        // A non-zero error shows the server's msg as a toast.
                        Tools.toastMsg(CustomService.this,info.msg);
                    }

                }
            }
        });
    }
}
