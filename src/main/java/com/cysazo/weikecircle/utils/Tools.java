/*
 * Static helpers used across screens: debug logging under one tag, short toasts, a single progress
 * dialog, dialog sizing, hiding the keyboard, and reading a file into Base64. The progress dialog
 * is kept in a static field, so at most one is open through these helpers and dismissDialog closes
 * it whichever screen opened it.
 */
package com.cysazo.weikecircle.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工具类
 */
public class Tools {
    private static final String TAG = "weikecircle";
    private static Dialog progressDialog;

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度框，dismissDialog关闭
     */
    public static void showDialog(Activity act, float scale, String msg) {
        // Closes any earlier dialog first, so a second call does not leave an old one on screen
        // with no reference to close it.
        dismissDialog();
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        progressDialog = dialog;
        dialog.show();
        // Sized after show, once its window exists; for example, scale 0.2 on a screen 1920 pixels
        // high gives a height of 384.
        setDialogParams(act, dialog, scale);
    }

    public static void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 设置dialog大小，scale为占屏幕高度的比例
     */
    public static void setDialogParams(Activity act, Dialog dialog, float scale) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is always 80% of the screen, for example 864 of 1080 pixels; only the height
        // follows scale.
        params.width = (int) (dm.widthPixels * 0.8);
        params.height = (int) (dm.heightPixels * scale);
        dialog.getWindow().setAttributes(params);
    }

    public static void hideSoftKeyboard(Activity act, EditText editText) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the given field, so the field has to be attached to a window for
        // the keyboard to close.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 图片文件转为Base64字符串，读取失败返回空字符串
     */
    public static String convertIconToString(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // try-with-resources closes the stream on both paths; a missing or unreadable file returns
        // an empty string instead of throwing.
        try (InputStream in = new FileInputStream(path)) {
            // read returns -1 at end of file; each pass copies up to 8192 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // NO_WRAP gives a single line with no breaks; for example, a 3-byte file becomes 4
        // characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
