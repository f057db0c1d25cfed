/*
 * Image picker grid: the first cell is a camera entry and the rest are image files in the public
 * DCIM folder, sorted by name. MyAdapter tracks the selection and calls back getCount and
 * showCamra. The done button returns the adapter's chosen paths, while a photo taken with the
 * camera is returned at once on its own. The caller's max and count extras set the limit on picks.
 */
package com.cysazo.weikecircle.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cysazo.weikecircle.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择图片：第一项拍照，其余为相机文件夹(DCIM)中的图片，最多选max - count张，
 * 完成后返回RESULT_OK和imgs(图片完整路径)
 */
public class SelectPhoto extends Activity implements MyAdapter.callBack {
    private File mDir;
    private File mPhotoFile;
    private MyAdapter adapter;
    private Button btn_done;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo);
        ((TextView) findViewById(R.id.tv_title)).setText("选择图片");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For example, max 9 and count 3 allow 6 more picks; with neither extra the limit is 1 - 0
        // = 1.
        maxCount = getIntent().getIntExtra("max", 1) - getIntent().getIntExtra("count", 0);

        mDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        List<String> names = new ArrayList<String>();
        // The empty name at position 0 marks the camera cell, which puts the file names at
        // positions 1 onward.
        names.add("");//拍照入口
        // Only direct entries of DCIM are listed, so pictures kept in its subfolders do not
        // appear; the extension check ignores letter case.
        String[] images = mDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lower = name.toLowerCase();
                return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
            }
        });
        // File.list returns null when the folder is missing or unreadable; the grid then holds
        // only the camera cell.
        if (images != null) {
            Arrays.sort(images);
            names.addAll(Arrays.asList(images));
        }
        adapter = new MyAdapter(this, names, R.layout.grid_item, mDir.getAbsolutePath());
        adapter.setMaxCount(maxCount);
        adapter.setOnCallBack(this);
        ((GridView) findViewById(R.id.gv_photo)).setAdapter(adapter);

        btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnImgs(adapter.getImgs());
            }
        });
        // Shows 0 of maxCount on the button before anything is picked.
        getCount(0);
    }

    private void returnImgs(ArrayList<String> imgs) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("imgs", imgs));
        finish();
    }

    @Override
    public void getCount(int count) {
        // Called by MyAdapter as the selection changes; for example, 2 picks with a limit of 6
        // show "完成(2/6)".
        btn_done.setText("完成(" + count + "/" + maxCount + ")");
    }

    /**
     * 拍照存入相机文件夹，拍好后直接返回这张图片
     */
    @Override
    public void showCamra() {
        mDir.mkdirs();
        // A millisecond timestamp keeps each shot from overwriting an earlier one; mkdirs above
        // covers a missing DCIM folder.
        mPhotoFile = new File(mDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image into this file, so onActivityResult
        // uses the stored path and not the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A taken photo skips the grid selection and returns just that one path, whatever was
        // picked before.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            returnImgs(new ArrayList<String>(Arrays.asList(mPhotoFile.getAbsolutePath())));
        }
    }
}
