/*
 * Lists category titles from Bean_Type entries, using the inflated more_item layout itself as each
 * row's TextView. The row whose index equals the shared static CommonUtils.SELECT_POSITION is
 * green and every other row is gray, so after changing that value the owner must refresh the list
 * for the colors to follow.
 */
package com.cysazo.weikecircle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.bean.Bean_Type;
import com.cysazo.weikecircle.utils.CommonUtils;

import java.util.List;

/**
 * 更多类别，选中的类别(CommonUtils.SELECT_POSITION)显示绿色
 */
public class MoreAdapter extends BaseAdapter {

    private Activity activity;
    private List<Bean_Type> list;

    public MoreAdapter(Activity activity, List<Bean_Type> list) {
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
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.more_item, null);
        }
        // The root of the more_item layout has to be a TextView, or this cast throws.
        TextView tv_type = (TextView) convertView;
        tv_type.setText(list.get(position).title);
        // The color is set on every call because a recycled row keeps the color of its last
        // position; with SELECT_POSITION at -1 every row is gray.
        tv_type.setTextColor(activity.getResources().getColor(
                position == CommonUtils.SELECT_POSITION ? R.color.green : R.color.gray));
        return convertView;
    }
}
