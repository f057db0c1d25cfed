/*
 * Backs a photo-picker grid: position 0 is a camera entry and every other position shows an image
 * from one folder, loaded by its full path. Tapping an image toggles that path in a static
 * selection list, up to maxCount entries, dims the picked image and reports the new count through
 * the callback. Tapping position 0 asks the callback to open the camera instead. setOnCallBack
 * must be called before the first tap, because the click handler uses the callback without a
 * check.
 */
package com.cysazo.weikecircle.takephoto;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysazo.weikecircle.R;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String>
{
	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;
    private  int maxCount = 5;
	private Context context;

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
        this.context = context;
		// A new adapter starts with no selection, which also drops anything picked through an
		// earlier adapter.
		mSelectedImage.clear();
	}

    @Override
	public void convert(final ViewHolder helper, final String item, final int pos)
	{

        // 第一项为拍照入口，其余为图片
		if (pos == 0){
			helper.setImageResource(R.id.id_item_image,R.drawable.ic_camera_grey600_48dp);
			helper.setImageResource(R.id.id_item_select, -1);
		}else {
			helper.setImageResource(R.id.id_item_image, R.drawable.ic_photo_black_48dp);
			helper.setImageResource(R.id.id_item_select,R.drawable.icon_check_unselect);
			helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		}
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Cells can be reused, so the dimming is cleared here and put back at the end only for
		// paths still selected.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v)
			{

				if (pos != 0){
					if (mSelectedImage.contains(mDirPath + "/" + item)){
						mSelectedImage.remove(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.icon_check_unselect);
						mImageView.setColorFilter(null);
					}
					else
					{
						// The limit applies only to adding. With maxCount 5 and five paths held, a
						// sixth tap shows the toast and adds nothing, but tapping a picked image
						// still removes it because that branch comes first.
						if (mSelectedImage.size()<maxCount) {
							// 未选择该图片
							mSelectedImage.add(mDirPath + "/" + item);
							mSelect.setImageResource(R.drawable.icon_check_select);
							mImageView.setColorFilter(Color.parseColor("#77000000"));
						}else{
							Toast.makeText(context,"已达到最大选择数量",Toast.LENGTH_LONG).show();
						}

					}

					// Runs after every tap on a picture, so a refused add still reports the
					// unchanged count.
					calBack.getCount(mSelectedImage.size());

				}else{
					calBack.showCamra();
				}


			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */

		if (mSelectedImage.contains(mDirPath + "/" + item))
		{
			// Restores the selected look when a cell is bound again for a path that is already in
			// the list.
			mSelect.setImageResource(R.drawable.icon_check_select);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

	/**
	 * Affects only later taps; paths already selected beyond the new limit stay in the list.
	 */
	public void setMaxCount(int maxCount){
		this.maxCount = maxCount;
	}

	/**
	 * Returns the shared static list itself, so callers see later changes to it.
	 */
	public ArrayList<String> getImgs(){
		return mSelectedImage;
	}


	public interface callBack{
		public void getCount(int count);

		public void showCamra();
	}


	private callBack calBack;
	public void setOnCallBack(callBack calBack){
		this.calBack = calBack;
	}

}
