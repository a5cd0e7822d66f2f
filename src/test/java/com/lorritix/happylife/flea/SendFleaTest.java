/*
 * Tests SendFlea, the form for posting an item for sale. The helpers open the form from FleaMain's
 * send button or build it directly, type into its EditTexts, and pick a category, condition, date,
 * region and photo through the screens and dialogs those fields open. Results of outside
 * activities (camera, crop, gallery, category) are fed back with receiveResult. Checks are made on
 * the toasts, on the form's TextViews, and on rows that server.store holds after posting or
 * uploading. Failure cases add paths to server.failing and clear them once answered.
 */
package com.lorritix.happylife.flea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.TimeConvert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting an item, the region picker, and the checks made before posting. */
public class SendFleaTest extends FleaTestBase {

    static SendFlea openSendFlea() {
        FleaMain flea = openFleaMain();
        flea.findViewById(R.id.send).performClick();
        return next(flea);
    }

    /**
     * The text is set directly on the EditText, so no key events or input method are involved.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks a region through SelectAddress, three taps, and hands it back. */
    static SelectAddress pickRegion(SendFlea send, String... names) {
        // Each name is awaited before it is tapped, because each level's list shows only after
        // that level loads. After the third tap the picker must already be finishing, and handBack
        // then delivers its result to the form. The picker is returned so callers can read its
        // result intent.
        send.findViewById(R.id.my_address).performClick();
        final SelectAddress pick = next(send);
        for (final String name : names) {
            waitFor(() -> find(pick.getWindow().getDecorView(), name) != null);
            click(pick, name);
        }
        assertTrue(pick.isFinishing());
        handBack(send, pick);
        return pick;
    }

    static void chooseCondition(SendFlea send, int index) {
        send.findViewById(R.id.new_out).performClick();
        // The index is a position in the dialog's item list. In the tests, index 8 shows 9成新 and
        // stores "9".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    static void chooseDate(SendFlea send, int year, int month, int day) {
        send.findViewById(R.id.select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2015, 5, 1) is shown as 2015-06-01. Idling the
        // main looper runs the work posted by the positive button before the caller reads the
        // label.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps 添加图片, then a button of its popup; returns the outside app's intent. */
    static Intent popupButton(SendFlea send, int button) {
        send.findViewById(R.id.capture).performClick();
        // The popup is taken from the application shadow as the latest popup window. The intent
        // returned is the one the chosen button started from the form.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        return shadowOf(send).getNextStartedActivity();
    }

    /**
     * This test fills every field: 数码产品 then 相机 as the category (stored cid 103), condition index
     * 8, 2015-06-01 as the date, and 珠海市 香洲区 as the region (city 440400, district 440402). It adds
     * a camera photo, then posts. The stored row is checked, and the item must then appear both in
     * the 相机 category list and in MyFlea.
     */
    @Test
    public void postedItemShowsInItsCategoryAndInMyListings() throws Exception {
        loginNewUser("13900001301", "123456");
        final long uid = AppConfig.user.getUid();
        FleaMain flea = openFleaMain();
        flea.findViewById(R.id.send).performClick();
        SendFlea send = next(flea);
        type(send, R.id.title, "单反相机");
        type(send, R.id.content, "带两个镜头");
        type(send, R.id.ads, "摄影入门");
        type(send, R.id.price, "2000");
        type(send, R.id.phone, "13900001301");
        type(send, R.id.et_address, "凤凰路2号");

        send.findViewById(R.id.select_type).performClick();
        final SelectCate1 cates = next(send);
        waitFor(() -> find(cates.getWindow().getDecorView(), "数码产品") != null);
        click(cates, "数码产品");
        waitFor(() -> find(cates.getWindow().getDecorView(), "相机") != null);
        click(cates, "相机");
        handBack(send, cates);
        // The labels join a caption and a value with two tab characters, as in "物品类别\t\t相机".
        assertEquals("物品类别\t\t相机", ((TextView) send.findViewById(R.id.tv_cate)).getText().toString());

        chooseCondition(send, 8);
        assertEquals("新旧成色\t\t9成新", ((TextView) send.findViewById(R.id.tv_new)).getText().toString());
        chooseDate(send, 2015, 5, 1);
        assertEquals("购买时间\t\t2015-06-01", ((TextView) send.findViewById(R.id.tv_time)).getText().toString());
        pickRegion(send, "广东省", "珠海市", "香洲区");

        // the photo: camera into the EXTRA_OUTPUT file, then the crop hands back its bitmap
        Intent camera = popupButton(send, R.id.item_popupwindows_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes an 8×8 JPEG at the path of the camera intent's EXTRA_OUTPUT Uri. The
        // parent directories are created first, since the file stream cannot create them.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data; the form goes by the file it named, and the crop it
        // starts next must point at that same file.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(send).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(shot), crop.getData());
        // The crop result hands the bitmap back in the "data" extra, which is what the form
        // uploads.
        shadowOf(send).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // the app keeps the picture's id when the upload's answer reaches it (it logs that)
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("图片上传成功")));

        send.findViewById(R.id.send).performClick();
        waitFor(() -> "发布成功".equals(toast()));
        assertTrue(send.isFinishing());
        Map<String, Object> item = server.store.where("fleas", "uid", uid).get(0);
        assertEquals("单反相机", item.get("title"));
        assertEquals(103L, item.get("cid"));
        assertEquals("9", item.get("new"));
        // buy_time is compared with TimeConvert's result for the same date string, so the test
        // does not depend on the time zone it runs in.
        assertEquals(TimeConvert.timeStringToTime10("2015-06-01", "yyyy-MM-dd"), item.get("buy_time"));
        assertEquals("440400", item.get("city"));
        assertEquals("440402", item.get("district"));
        // The item's images field must equal the path stored for the picture this user uploaded.
        assertEquals(server.store.where("pictures", "uid", uid).get(0).get("path"), item.get("images"));
        assertEquals("用户1301", item.get("fullname"));

        // Tapping the 相机 cell on the market screen opens that category's list, which must now
        // include the posted item.
        click(flea, "相机");
        FleaCateActivity cate = next(flea);
        final ListView list = (ListView) cate.findViewById(R.id.server_list);
        waitFor(() -> titles(list).contains("单反相机"));

        MyFlea mine = Robolectric.buildActivity(MyFlea.class).setup().get();
        final ListView myList = (ListView) mine.findViewById(R.id.list);
        waitFor(() -> titles(myList).contains("单反相机"));
    }

    /**
     * The picker returns the ids of all three levels plus the district name. The form joins the
     * three names with spaces. Leaving by the back button finishes the picker with
     * RESULT_CANCELED.
     */
    @Test
    public void regionPickerReturnsIdsAndNamesOfThreeLevels() {
        SendFlea send = openSendFlea();
        SelectAddress pick = pickRegion(send, "广东省", "广州市", "天河区");
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("440000", result.getStringExtra("provinceId"));
        assertEquals("440100", result.getStringExtra("cityId"));
        assertEquals("440106", result.getStringExtra("districtId"));
        assertEquals("天河区", result.getStringExtra("district"));
        assertEquals("广东省 广州市 天河区", ((TextView) send.findViewById(R.id.tv_address)).getText().toString());

        // back leaves without a region
        send.findViewById(R.id.my_address).performClick();
        SelectAddress again = next(send);
        again.findViewById(R.id.top_bar_back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void postingChecksEachFieldInOrderThenTheServerWantsARegion() {
        // The form is built directly with no user logged in. Each tap of send must give the next
        // message in order, and each step then fills in only the field that message names.
        SendFlea send = Robolectric.buildActivity(SendFlea.class).setup().get();
        String[] messages = {"请输入标题", "请输入宝贝内容", "请输入广告语", "请选择宝贝类别", "请选择宝贝新旧成色",
                "请选择购买时间", "请输入出售价格", "请输入联系电话", "请输入联系电话", "请先登录"};
        for (int step = 0; step < messages.length; step++) {
            send.findViewById(R.id.send).performClick();
            assertEquals(messages[step], toast());
            switch (step) {
                case 0: type(send, R.id.title, "旧自行车"); break;
                case 1: type(send, R.id.content, "能骑"); break;
                case 2: type(send, R.id.ads, "代步"); break;
                case 3:
                    send.findViewById(R.id.select_type).performClick();
                    // The category result is fed in directly, with id 301 and name 童车玩具, without
                    // going through SelectCate1.
                    shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                            new Intent().putExtra("id", 301).putExtra("name", "童车玩具"));
                    break;
                case 4: chooseCondition(send, 9); break;
                case 5: chooseDate(send, 2014, 0, 1); break;
                case 6: type(send, R.id.price, "50"); break;
                // Steps 7 and 8 both expect 请输入联系电话, so a three-digit phone is refused just like
                // an empty one.
                case 7: type(send, R.id.phone, "123"); break;
                // Once every field is valid, the last message is 请先登录, so the login check comes
                // after all the field checks.
                case 8: type(send, R.id.phone, "13900001302"); break;
            }
        }
        assertFalse(send.isFinishing());

        // logged in, but no region picked: the server's answer is shown and the form stays
        loginNewUser("13900001302", "123456");
        // No region has been picked, so it is the server that refuses: its message becomes the
        // toast, the form stays open, and no item is stored.
        send.findViewById(R.id.send).performClick();
        waitFor(() -> "请选择所在地区".equals(toast()));
        assertFalse(send.isFinishing());
        assertTrue(server.store.where("fleas", "uid", AppConfig.user.getUid()).isEmpty());
    }

    @Test
    public void galleryPhotoIsUploadedAndACancelledCameraCropsNothing() throws Exception {
        loginNewUser("13900001303", "123456");
        final long uid = AppConfig.user.getUid();
        SendFlea send = Robolectric.buildActivity(SendFlea.class).setup().get();
        // The camera is cancelled, so the form must start no crop.
        shadowOf(send).receiveResult(popupButton(send, R.id.item_popupwindows_camera), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(send).getNextStartedActivity());

        Intent gallery = popupButton(send, R.id.item_popupwindows_Photo);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery answer carries only a file Uri in its data. The photo must still be
        // uploaded, which adds a pictures row for the user, and it must be shown in image1.
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> !server.store.where("pictures", "uid", uid).isEmpty());
        assertNotNull(((android.widget.ImageView) send.findViewById(R.id.image1)).getDrawable());
    }

    @Test
    public void regionPickerTakesAProvinceAgainWhenItsCitiesFailedToLoad() throws Exception {
        SendFlea send = openSendFlea();
        send.findViewById(R.id.my_address).performClick();
        SelectAddress pick = next(send);
        waitFor(() -> find(pick.getWindow().getDecorView(), "广东省") != null);
        // Only the request for Guangdong's cities fails. After clearing the failure, tapping 广东省
        // again must load them, and the picker must then finish normally with the three names
        // joined in "name".
        server.failing.add("/appapi/city/getdistrict/id/440000.shtml");
        click(pick, "广东省");
        answered();
        server.failing.clear();
        for (String name : new String[]{"广东省", "珠海市", "斗门区"}) {
            waitFor(() -> find(pick.getWindow().getDecorView(), name) != null);
            click(pick, name);
        }
        assertEquals("广东省 珠海市 斗门区", shadowOf(pick).getResultIntent().getStringExtra("name"));
    }

    /**
     * The same gallery path as the test above: an 8×8 JPEG in the cache directory, returned as the
     * picked file's Uri.
     */
    static void pickPhoto(SendFlea send) throws Exception {
        Intent gallery = popupButton(send, R.id.item_popupwindows_Photo);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void aFailedPhotoUploadIsToldAndOneBeforeTheUserIsReadIsRefused() throws Exception {
        loginNewUser("13900001304", "123456");
        SendFlea send = Robolectric.buildActivity(SendFlea.class).setup().get();
        // The upload path includes the user's token, so this fails only this user's picture
        // upload. The failure must show 网络或服务器错误.
        server.failing.add("/appapi/file/uploadPicture/token/" + AppConfig.user.getUser_token() + ".shtml");
        pickPhoto(send);
        waitToast("网络或服务器错误");
        // a form restored as the process starts, before AppApplication has read the stored user
        com.lorritix.happylife.account.bean.User user = AppConfig.user;
        // With AppConfig.user cleared, picking a photo must be refused with 请先登录 rather than
        // uploaded. The user is put back afterwards because AppConfig.user is a static field that
        // other code reads.
        AppConfig.user = null;
        pickPhoto(send);
        waitToast("请先登录");
        AppConfig.user = user;
    }
}
