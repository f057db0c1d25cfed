/*
 * Builds the personal page: it shows the stored phone number and account expiry date from
 * AppPrefrence and turns five rows into launchers for other screens. Only the settings row is
 * started for a result. When settings returns RESULT_OK with a true OUT extra, onActivityResult
 * finishes the host activity.
 */
package com.cysazo.weikecircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.weikecircle.personal.AdvertManager;
import com.cysazo.weikecircle.personal.CustomService;
import com.cysazo.weikecircle.personal.Reback;
import com.cysazo.weikecircle.personal.Setting;
import com.cysazo.weikecircle.utils.AppPrefrence;

public class PersonalFragment extends Fragment {

    private final static String TAG = PersonalFragment.class.getName();
    private View view;
    private LinearLayout ll_manager, ll_service, ll_reback, ll_setting, ll_know;
    private TextView tv_personal_nick, tv_date;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root of personalcontent are not
        // applied, and a fresh view is built each time onCreateView runs.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.personalcontent, null);
        ll_manager = (LinearLayout) view.findViewById(R.id.ll_manager);
        ll_service = (LinearLayout) view.findViewById(R.id.ll_service);
        ll_reback = (LinearLayout) view.findViewById(R.id.ll_reback);
        ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
        ll_know = (LinearLayout) view.findViewById(R.id.ll_know);
        tv_personal_nick = (TextView) view.findViewById(R.id.tv_personal_nick);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        // Both texts are read only when the view is created, so a change saved elsewhere appears
        // only after the view is rebuilt.
        tv_personal_nick.setText(AppPrefrence.getPhoneNumber(getActivity()) );
        tv_date.setText("您的账户到期日期为" + AppPrefrence.getExpiredate(getContext()) + "，请及时联系客服充值");
        ll_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AdvertManager.class));
            }
        });
        ll_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CustomService.class));
            }
        });
        ll_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ImageShow.class));
            }
        });

        ll_reback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Reback.class));

            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked on return, so any result reaching onActivityResult
                // is handled the same way.
                startActivityForResult(new Intent(getActivity(), Setting.class), 1);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return with no data, such as a back press out of settings, leaves the activity open.
        if (data != null) {
            if (resultCode == getActivity().RESULT_OK) {
                // A missing OUT key reads as false, so only an explicit true finishes the host
                // activity.
                boolean isOUt = data.getExtras().getBoolean("OUT");
                if (isOUt) {
                    getActivity().finish();
                }
            }
        }
    }
}
