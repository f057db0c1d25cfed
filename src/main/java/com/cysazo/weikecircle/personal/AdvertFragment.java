/*
 * Edits one of the user's three advert slots. It shows an image and a text field, lets the user
 * pick a new image through SelectPhoto, and posts the text, the picked image and the login token
 * to the server. The flag set before the view is built picks the slot: 1 is the top banner, 3 is
 * the phone number with a QR image, and any other value is the bottom banner. Each slot has its
 * own endpoint and form key. Content passed through setContent is shown only when the view is
 * created, so both setters must run before the fragment is attached.
 */
package com.cysazo.weikecircle.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.bean.Bean_UploadAdvert;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.takephoto.SelectPhoto;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertFragment extends Fragment {
     private View view;
     private ImageView iv_choose_pic,iv_qr;
     private EditText et_advert_link;
     private Button btn_save;
     private TextView tv_desc,tv_remind_show;
     private LinearLayout ll_advert;

     /**
      * Slot selector, read only in onCreateView: 1 means top, 3 means phone and QR, and anything
      * else means bottom. It defaults to the top slot.
      */
     private int flag =  1;
     /**
      * Endpoint path added to CommonUtils.MAIN_URL when saving; onCreateView sets it from flag.
      */
     private String link_url;
     /**
      * Form key for the text field: "url" for the two banner slots, "tel" for the phone slot.
      */
     private String linkParam;
     /**
      * Converted form of the most recently picked image, sent as "data". It stays empty until a
      * photo is picked, so a save with only the preloaded image sends an empty string.
      */
     private String photoString = "";
     /**
      * Full URL of the image already on the server, taken from setContent. A non-empty value lets
      * save pass the image check without a new pick.
      */
     private String imgUrl;
     private String linkContent;

     private List<String> selectPhoto;

    public void setFlag(int flag) {
        this.flag = flag;
    }
    /**
     * Stores existing content for display. It is only read in onCreateView, so calling it after
     * the view exists changes nothing on screen.
     */
    public void setContent(String linkContent,String imgUrl){
         this.linkContent = linkContent;
        this.imgUrl =imgUrl;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view = View.inflate(getActivity(), R.layout.advert_fragment,null);
        iv_choose_pic = (ImageView) view.findViewById(R.id.iv_choose_pic);
        et_advert_link =(EditText)view.findViewById(R.id.et_advert_link);
        btn_save = (Button)view.findViewById(R.id.btn_save);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_remind_show = (TextView) view.findViewById(R.id.tv_remind_show);
        iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
        ll_advert = (LinearLayout)view.findViewById(R.id.ll_advert);
        selectPhoto = new ArrayList<>();
         if(flag == 1){ //顶部
             tv_remind_show.setVisibility(View.VISIBLE);
             iv_qr.setVisibility(View.GONE);
             ll_advert.setVisibility(View.VISIBLE);
             tv_desc.setText("链接");
             link_url = "/user/ad/top.json";
             linkParam = "url";
             // The form is prefilled only when both text and image are present; if either is
             // missing it starts blank.
             if(!TextUtils.isEmpty(linkContent) && !TextUtils.isEmpty(imgUrl)){
                 iv_choose_pic.setBackgroundColor(getResources().getColor(R.color.white));
                 initContent();
             }
         }else if(flag == 3){ //电话和二维码

             tv_remind_show.setVisibility(View.GONE);
             iv_qr.setVisibility(View.VISIBLE);
             ll_advert.setVisibility(View.GONE);
             tv_desc.setText("联系电话");
             link_url = "/user/ad/qt.json";
             linkParam = "tel";
             // The phone slot shows its image in iv_qr, so initContent, which fills iv_choose_pic,
             // is not used here.
             if(!TextUtils.isEmpty(linkContent) && !TextUtils.isEmpty(imgUrl)){
                 iv_choose_pic.setBackgroundColor(getResources().getColor(R.color.white));
                 et_advert_link.setText(linkContent);
                 Glide.with(getActivity()).load(imgUrl).into(iv_qr);
             }

         }else{ //底部
             tv_remind_show.setVisibility(View.VISIBLE);
             iv_qr.setVisibility(View.GONE);
             ll_advert.setVisibility(View.VISIBLE);
             tv_desc.setText("链接");
             link_url = "/user/ad/bottom.json";
             linkParam = "url";
             if(!TextUtils.isEmpty(linkContent) && !TextUtils.isEmpty(imgUrl)){
                 iv_choose_pic.setBackgroundColor(getResources().getColor(R.color.white));
                 initContent();
             }
         }


         iv_choose_pic.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Request code 2 marks a pick for the banner image, and onActivityResult uses it
                 // to choose the target view. The "max" extra of 1 matches onActivityResult
                 // reading only the first returned path.
                 startActivityForResult(new Intent(getActivity(), SelectPhoto.class).putExtra("max",1).putExtra("count",0),2);

             }
         });

         iv_qr.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Request code 3 sends the picked image to the QR view instead.
                 startActivityForResult(new Intent(getActivity(), SelectPhoto.class).putExtra("max",1).putExtra("count",0),3);

             }
         });


         btn_save.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
               // Either a server image or a freshly picked one passes the image check. The text
               // must still be non-empty after trimming.
               if(TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(photoString)){
                   Tools.toastMsg(getActivity(),"请选择上传的图片");
               }else if(TextUtils.isEmpty(et_advert_link.getText().toString().trim())){

                   Tools.toastMsg(getActivity(),"请输入有效内容");
               }else{
                   addUserAdvert();
               }

             }
         });

     return view;
    }

    /**
     * Fills the banner form from the setContent values; only the slots whose flag is not 3 use it.
     */
    private void initContent() {
        et_advert_link.setText(linkContent);
        Glide.with(getActivity()).load(imgUrl).into(iv_choose_pic);

    }

    /**
     * Builds the form from the slot-specific key and endpoint chosen in onCreateView, so it relies
     * on that having run first.
     */
    private void addUserAdvert() {
        Tools.debug("上传广告类型---"+link_url+"---传参--"+linkParam);

        Map<String,String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put(linkParam,et_advert_link.getText().toString().trim());
        params.put("data",photoString);
        PostTools.postData(getActivity(), CommonUtils.MAIN_URL+link_url, params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("上传广告---"+response);
                Bean_UploadAdvert info = new Gson().fromJson(response,Bean_UploadAdvert.class);
                // A null parse result ends the callback without telling the user anything.
                if(info == null){
                    return;
                }
                // error 0 counts as success; any other value shows the server's msg.
                if(info.error == 0){

                    Tools.toastMsg(getActivity(),"上传成功");
                }else{

                    Tools.toastMsg(getActivity(),info.msg);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent is ignored, and non-OK results are dropped before any extras are read.
        if (data!=null) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Both request codes write photoString, so the image picked last is the one uploaded,
            // whichever view it went to.
            if(requestCode == 2){

                selectPhoto = data.getStringArrayListExtra("imgs");
                iv_choose_pic.setBackgroundColor(getResources().getColor(R.color.white));
                Glide.with(getActivity()).load(selectPhoto.get(0)).into(iv_choose_pic);
                photoString = Tools.convertIconToString(selectPhoto.get(0));
            }
            if(requestCode == 3){

                selectPhoto = data.getStringArrayListExtra("imgs");
                iv_qr.setBackgroundColor(getResources().getColor(R.color.white));
                Glide.with(getActivity()).load(selectPhoto.get(0)).into(iv_qr);
                photoString = Tools.convertIconToString(selectPhoto.get(0));
            }

        }

    }

}
