/*
 * Feeds a list view with customer service entries, each a map read by the keys "name" and "tel".
 * Tapping a row opens the phone dialer with that row's number filled in. The list is held by
 * reference, so the owner has to call notifyDataSetChanged after changing it.
 */
package com.cysazo.weikecircle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.weikecircle.R;

import java.util.List;
import java.util.Map;

/**
 * 客服电话列表，每条为name和tel，点击拨打
 */
public class CustomServiceAdapter extends BaseAdapter {

    private Activity activity;
    private List<Map<String, String>> list;

    public CustomServiceAdapter(Activity activity, List<Map<String, String>> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the list has none to reuse, so every
        // text and the listener below are set again on each call.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.custom_service_item, null);
        }
        // Captured as final for the listener, so a reused row dials the number of its current
        // position and not the one it was first built for.
        final String tel = list.get(position).get("tel");
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).get("name"));
        ((TextView) convertView.findViewById(R.id.tv_tel)).setText(tel);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                // ACTION_DIAL only fills the number into the dialer and leaves the call to the
                // user, so no call permission is needed.
                dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(dial);
            }
        });
        return convertView;
    }
}
