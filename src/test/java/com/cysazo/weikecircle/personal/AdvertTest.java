/*
 * Tests the advert manager reached from the 我 page. It shows three adverts (top, bottom, and a
 * phone with QR code), each on its own pager page. Adverts are first stored on the server with the
 * session's token, then read back from each page's link field. Images are picked through
 * SelectPhoto, which the test builds from the intent the manager started. The test copies
 * SelectPhoto's result back to the manager by hand, then compares the server's stored image bytes
 * with the picked file. The last test covers SelectPhoto's camera entry, using the MediaScanner
 * provider for the media-scanner query.
 */
package com.cysazo.weikecircle.personal;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cysazo.weikecircle.AppTestCase;
import com.cysazo.weikecircle.MainActivity;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.takephoto.SelectPhoto;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AdvertTest extends AppTestCase {
    /**
     * These values are stored for the top, bottom and third pages, and are expected back in each
     * page's link field.
     */
    private static final String TOP = "http://shop.example/top";
    private static final String BOTTOM = "http://shop.example/bottom";
    private static final String TEL = "4001112222";
    /**
     * Set before each test by logInWithImages; its token is sent with every stored advert.
     */
    private MainActivity main;
    /**
     * The test image's bytes, written to the photo folder and compared with what the server
     * serves.
     */
    private byte[] png;

    @Before
    public void logInWithImages() throws IOException {
        main = logIn();
        try (InputStream in = getClass().getResourceAsStream("/server/img/a1.png")) {
            png = new byte[in.available()];
            in.read(png);
        }
        // Two copies in public DCIM give SelectPhoto two images to list after its camera cell,
        // three cells in all.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Files.write(new File(dcim, "p1.png").toPath(), png);
        Files.write(new File(dcim, "p2.png").toPath(), png);
    }

    /** An advert stored as another of the user's devices would. */
    private void store(String path, String key, String value) throws IOException {
        // The image is sent Base64-encoded as data, beside the link or phone under key.
        post(path, "token", AppPrefrence.getToken(main), key, value, "data", Base64.getEncoder().encodeToString(png));
    }

    private AdvertManager openManager() {
        // Waiting for the pager adapter shows the manager has its adverts. The extra idle lets its
        // fragments build their views.
        main.findViewById(R.id.ll_four).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_manager).performClick();
        AdvertManager manager = next(main, AdvertManager.class);
        ViewPager pager = (ViewPager) manager.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private static View page(AdvertManager manager, int position) {
        ViewPager pager = (ViewPager) manager.findViewById(R.id.viewPager);
        // The page must be current and the looper idle before its fragment's view can be read.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String link(View page) {
        return ((TextView) page.findViewById(R.id.et_advert_link)).getText().toString();
    }

    /** SelectPhoto, as the manager started it for one of its pages. */
    private static SelectPhoto selectPhoto(AdvertManager manager, View chooser) {
        chooser.performClick();
        Intent intent = started(manager);
        // The chooser asks for exactly one more image: max less count is 1.
        assertEquals(1, intent.getIntExtra("max", 0) - intent.getIntExtra("count", 0));
        return Robolectric.buildActivity(SelectPhoto.class, intent).setup().get();
    }

    /** Taps the given cells of SelectPhoto's grid, then done, and hands the result back. */
    private static void pick(AdvertManager manager, SelectPhoto select, int... cells) {
        GridView grid = (GridView) select.findViewById(R.id.gv_photo);
        for (int cell : cells) {
            // Cell 0 is the camera entry, so cells 1 and 2 are the two DCIM files.
            grid.getAdapter().getView(cell, null, grid).findViewById(R.id.id_item_image).performClick();
        }
        select.findViewById(R.id.btn_done).performClick();
        // SelectPhoto was built apart from the manager, so its result code and intent are passed
        // back here.
        shadowOf(manager).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private byte[] served(String img) throws IOException {
        try (InputStream in = new URL(server.url() + "/img/" + img).openStream()) {
            // This requires a single read to return all png.length bytes, so the served image must
            // match the file's size.
            byte[] body = new byte[png.length];
            assertEquals(png.length, in.read(body));
            return body;
        }
    }

    @Test
    public void managerShowsTheStoredAdvertsOnItsThreePages() throws IOException {
        store("/user/ad/top.json", "url", TOP);
        store("/user/ad/bottom.json", "url", BOTTOM);
        store("/user/ad/qt.json", "tel", TEL);
        AdvertManager manager = openManager();
        ViewPager pager = (ViewPager) manager.findViewById(R.id.viewPager);
        int[] tabs = {R.id.ll_top, R.id.ll_bottom, R.id.ll_middle};
        int[] indicators = {R.id.iv_top, R.id.iv_bottom, R.id.iv_middle};
        String[] shown = {TOP, BOTTOM, TEL};
        // Tabs are clicked in the order 1, 2, 0. Each time only that tab's indicator is visible
        // and its page shows the stored value.
        for (int position : new int[]{1, 2, 0}) {
            manager.findViewById(tabs[position]).performClick();
            assertEquals(position, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == position ? View.VISIBLE : View.INVISIBLE, manager.findViewById(indicators[i]).getVisibility());
            }
            assertEquals(shown[position], link(page(manager, position)));
        }
        // Setting the pager to page 2 directly must also show the third indicator.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.iv_middle).getVisibility());
        // Each indicator sits in its own tab.
        for (int i = 0; i < 3; i++) {
            assertEquals(manager.findViewById(tabs[i]), manager.findViewById(indicators[i]).getParent());
        }

        // Even with empty replies, the manager still builds all three pages.
        emptyReplies();
        AdvertManager empty = openManager();
        assertEquals(3, ((ViewPager) empty.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void topAdvertUploadsThePickedImageAndLink() throws IOException {
        store("/user/ad/bottom.json", "url", BOTTOM);
        store("/user/ad/qt.json", "tel", TEL);
        AdvertManager manager = openManager();
        View top = page(manager, 0);
        // Saving with no image picked is refused first.
        top.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择上传的图片", ShadowToast.getTextOfLatestToast());
        SelectPhoto select = selectPhoto(manager, top.findViewById(R.id.iv_choose_pic));
        GridView grid = (GridView) select.findViewById(R.id.gv_photo);
        // The three cells are the camera entry and the two DCIM images.
        assertEquals(3, grid.getAdapter().getCount());
        // An image cell shows its file as Glide decoded it, not a blank.
        waitFor(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.id_item_image)).getDrawable() instanceof GlideDrawable);
        // Picking a second image past the limit of one shows the max toast. Saving with the link
        // still empty then gives a different refusal.
        pick(manager, select, 1, 2);
        assertEquals("已达到最大选择数量", ShadowToast.getTextOfLatestToast());
        top.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入有效内容", ShadowToast.getTextOfLatestToast());

        ((TextView) top.findViewById(R.id.et_advert_link)).setText(TOP);
        // With empty replies the save is refused with the same toast. Once MAIN_URL points at the
        // test server, the save goes through.
        emptyReplies();
        top.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals("请输入有效内容", ShadowToast.getTextOfLatestToast());
        CommonUtils.MAIN_URL = server.url();
        top.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the link as href and the image under a name it serves from /img/. Those
        // bytes must equal the picked file.
        Map<String, Object> stored = server.account(PHONE).top;
        assertEquals(TOP, stored.get("href"));
        assertArrayEquals(png, served((String) stored.get("img")));
        manager.finish();
        // A freshly opened manager must show the saved link on page 0.
        assertEquals(TOP, link(page(openManager(), 0)));
    }

    @Test
    public void phoneAndQrCodeUploadThroughTheThirdPage() throws IOException {
        store("/user/ad/top.json", "url", TOP);
        store("/user/ad/bottom.json", "url", BOTTOM);
        AdvertManager manager = openManager();
        manager.findViewById(R.id.ll_middle).performClick();
        View third = page(manager, 2);
        // The third page labels its field for a phone number. Its QR chooser is given cell 2, the
        // second DCIM image.
        assertEquals("联系电话", ((TextView) third.findViewById(R.id.tv_desc)).getText().toString());
        pick(manager, selectPhoto(manager, third.findViewById(R.id.iv_qr)), 2);
        ((TextView) third.findViewById(R.id.et_advert_link)).setText(TEL);
        third.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The phone lands in tel and the QR image in qr, whose served bytes must match the picked
        // file.
        assertEquals(TEL, server.account(PHONE).tel);
        assertArrayEquals(png, served(server.account(PHONE).qr));
        manager.finish();
        assertEquals(TEL, link(page(openManager(), 2)));
    }

    /**
     * Stand-in for the device's media scanner, which Android asks for a content URI when an app
     * below API 30 hands the camera a file: it keeps the file's URI.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider finish being created; its other operations report
            // no data.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void cameraEntryReturnsTheNewPhoto() throws IOException {
        // MediaScanner is registered under the MediaStore authority before the camera entry is
        // used.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AdvertManager manager = openManager();
        SelectPhoto select = selectPhoto(manager, page(manager, 0).findViewById(R.id.iv_choose_pic));
        GridView grid = (GridView) select.findViewById(R.id.gv_photo);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
        Intent capture = started(select);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera's output file must sit in public DCIM. The test writes the photo there
        // itself, then returns RESULT_OK with no data.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photo.getParentFile());
        Files.write(photo.toPath(), png);
        shadowOf(select).receiveResult(capture, Activity.RESULT_OK, null);
        // SelectPhoto must return that one photo's path as its only entry in imgs.
        assertEquals(Arrays.asList(photo.getPath()), shadowOf(select).getResultIntent().getStringArrayListExtra("imgs"));
    }
}
