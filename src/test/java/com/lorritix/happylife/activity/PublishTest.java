/*
 * Robolectric tests for the activity form (SendActivity), used both to publish and to edit. The
 * form is filled with the base helpers type, pickTime and pickRegion. The gallery and crop screens
 * are answered by handing results back to the form, and then it is sent. Assertions compare the
 * activities and pictures tables in the fake server's store with what was entered, including times
 * stored as second strings and regions stored as codes. Other tests cover client-side refusals
 * (not logged in, incomplete form) and server refusals (no region, end before start), plus a
 * picture that cannot be written to storage.
 */
package com.lorritix.happylife.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing an activity from the list, editing one of mine, and the checks before sending. */
public class PublishTest extends ActivityTestBase {

    /**
     * GregorianCalendar months start at 0, so month 0 is January; the time is taken in the default
     * zone and cut to whole seconds, as a string. For example, seconds(2036, 0, 10, 17, 45) is the
     * value expected for the end time picked as 2036-01-10 17:45.
     */
    static String seconds(int year, int month, int day, int hour, int minute) {
        return String.valueOf(new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis() / 1000);
    }

    /** The gallery hands back a picture, then the crop hands back its bitmap. */
    static void pickPicture(Activity form) {
        // The form first starts a gallery pick on external images. The gallery's answer then makes
        // it start a crop on the picked uri, and the crop's bitmap, passed as "data", is what the
        // form shows and later uploads.
        form.findViewById(R.id.select_image).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the result to the form's onActivityResult, which is expected to
        // start the crop at once.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // A small 15x10 bitmap is enough to go through upload and be stored as a picture.
        Bitmap photo = Bitmap.createBitmap(15, 10, Bitmap.Config.ARGB_8888);
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(form.findViewById(R.id.image).isShown());
    }

    /**
     * The four times are picked in their required order: sign-up start, sign-up end, activity
     * start, activity end, each later than the one before. This lets the checks on time order
     * pass.
     */
    static void fillTimes(Activity form) {
        pickTime(form, R.id.sign_start_time, 2036, 0, 1, 8, 0);
        pickTime(form, R.id.sign_end_time, 2036, 0, 9, 20, 30);
        pickTime(form, R.id.start_time, 2036, 0, 10, 9, 0);
        pickTime(form, R.id.end_time, 2036, 0, 10, 17, 45);
    }

    @Test
    public void publishedActivityIsStoredWithItsPictureRegionSexAndTimes() {
        loginNewUser("13900014101", "123456");
        long uid = AppConfig.user.getUid();
        ActivityList list = openList();
        list.findViewById(R.id.send).performClick();
        SendActivity form = next(list);
        assertEquals("活动发布", text(form.getWindow().getDecorView(), R.id.top_bar_title));
        type(form, R.id.title, "小区羽毛球赛");
        type(form, R.id.need_num, "16");
        fillTimes(form);
        assertEquals("2036-01-10 17:45", text(form.getWindow().getDecorView(), R.id.end_time));
        ((RadioButton) form.findViewById(R.id.radio2)).setChecked(true);
        pickPicture(form);
        pickRegion(form, "广东省", "珠海市", "香洲区");
        assertEquals("广东省 珠海市 香洲区", text(form.getWindow().getDecorView(), R.id.tv_address));
        type(form, R.id.address, "体育馆");
        type(form, R.id.content, "单打，自带球拍");
        form.findViewById(R.id.send).performClick();
        waitFor(() -> "发布成功".equals(toast()));
        assertTrue(form.isFinishing());

        List<Map<String, Object>> mine = server.store.where("activities", "uid", uid);
        assertEquals(1, mine.size());
        Map<String, Object> a = mine.get(0);
        assertEquals("小区羽毛球赛", a.get("title"));
        assertEquals("16", a.get("num_people"));
        assertEquals(1L, a.get("sex"));
        assertEquals(seconds(2036, 0, 1, 8, 0), a.get("sign_start_time"));
        assertEquals(seconds(2036, 0, 9, 20, 30), a.get("sign_end_time"));
        assertEquals(seconds(2036, 0, 10, 9, 0), a.get("activity_start_time"));
        assertEquals(seconds(2036, 0, 10, 17, 45), a.get("activity_end_time"));
        // The region picked by name is sent as codes for province, city and district.
        assertEquals("440000", a.get("province"));
        assertEquals("440400", a.get("city"));
        assertEquals("440402", a.get("district"));
        assertEquals("体育馆", a.get("addr"));
        assertEquals("单打，自带球拍", a.get("content"));
        // images holds the path of the picture row the upload created for this user.
        assertEquals(server.store.where("pictures", "uid", uid).get(0).get("path"), a.get("images"));

        final ActivityList again = Robolectric.buildActivity(ActivityList.class).setup().get();
        waitFor(() -> titles(again).contains("小区羽毛球赛"));
        // The list row joins city, district and address, leaving the province out.
        assertEquals("珠海市香洲区体育馆", text(row(again, "小区羽毛球赛"), R.id.address));
    }

    @Test
    public void editChangesMyActivityInsteadOfAddingOne() {
        loginNewUser("13900014102", "123456");
        long uid = AppConfig.user.getUid();
        Map<String, Object> old = activity(uid, "440400", "旧标题");
        // A district is set on the seeded row so that the form has a complete region to show and
        // send back.
        old.put("district", "440402");
        final MyActivity mine = openMine();
        waitFor(() -> titles(mine).contains("旧标题"));
        row(mine, "旧标题").findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(old.get("id"), (long) edit.getIntExtra("id", -1));
        // The controller is kept so the test can drive the form's lifecycle around the picture
        // pick.
        ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class, edit).setup();
        final SendActivity form = controller.get();
        assertEquals("活动编辑", text(form.getWindow().getDecorView(), R.id.top_bar_title));
        // The form fills itself from the server once it is created, so the test waits for the
        // title rather than reading it straight away.
        waitFor(() -> "旧标题".equals(text(form.getWindow().getDecorView(), R.id.title)));
        assertEquals("2", text(form.getWindow().getDecorView(), R.id.need_num));
        assertEquals("市民广场", text(form.getWindow().getDecorView(), R.id.address));
        type(form, R.id.title, "新标题");
        // the gallery and the crop cover the form: it stops and comes back
        controller.pause().stop();
        pickPicture(form);
        controller.restart().resume();
        form.findViewById(R.id.send).performClick();
        waitFor(() -> "修改成功".equals(toast()));

        List<Map<String, Object>> stored = server.store.where("activities", "uid", uid);
        assertEquals(1, stored.size());
        // The id is the same as before, so the edit changed the existing row instead of adding a
        // new one.
        assertEquals(old.get("id"), stored.get(0).get("id"));
        assertEquals("新标题", stored.get(0).get("title"));
        // the form sent back the region names it was shown: still the same district
        assertEquals("440402", stored.get(0).get("district"));
        // The sign-up start stays at the seeded value, because only the title and the picture were
        // changed.
        assertEquals("1577808000", stored.get(0).get("sign_start_time"));
        assertEquals(server.store.where("pictures", "uid", uid).get(0).get("path"), stored.get(0).get("images"));
    }

    @Test
    public void formIsCheckedBeforeSendingAndServerRefusalsAreShown() {
        // logged out: the list's 发布 and the form's send both ask to log in
        ActivityList list = openList();
        list.findViewById(R.id.send).performClick();
        assertEquals("请先登录", toast());
        // Nothing is started, so the form never opens while logged out.
        assertNull(shadowOf(list).getNextStartedActivity());
        SendActivity form = Robolectric.buildActivity(SendActivity.class).setup().get();
        form.findViewById(R.id.send).performClick();
        assertEquals("请先登录", toast());

        loginNewUser("13900014103", "123456");
        long uid = AppConfig.user.getUid();
        ShadowToast.reset();
        form.findViewById(R.id.send).performClick();
        // An empty form fails the client check, which shows one general message for every missing
        // field.
        assertEquals("请填写正确格式", toast());
        type(form, R.id.title, "夜跑");
        type(form, R.id.need_num, "5");
        pickTime(form, R.id.sign_start_time, 2036, 0, 1, 8, 0);
        pickTime(form, R.id.sign_end_time, 2036, 0, 2, 8, 0);
        pickTime(form, R.id.start_time, 2036, 0, 3, 19, 0);
        type(form, R.id.address, "海滨公园");
        // the end time is still 请选择结束时间
        ShadowToast.reset();
        form.findViewById(R.id.send).performClick();
        assertEquals("请填写正确格式", toast());
        // No upload dialog is showing, so the client check stopped the send before any request was
        // made.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // all fields but no region: the server refuses, the form stays, the upload dialog closes
        pickTime(form, R.id.end_time, 2036, 0, 3, 21, 0);
        form.findViewById(R.id.send).performClick();
        waitFor(() -> "请选择活动地区".equals(toast()));
        assertFalse(form.isFinishing());
        // The upload dialog was shown for the request and must be closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.store.where("activities", "uid", uid).isEmpty());

        // an end before its start
        pickRegion(form, "广东省", "珠海市", "金湾区");
        // An end of 18:00 on the same day as the 19:00 start gets past the client check and is
        // refused by the server.
        pickTime(form, R.id.end_time, 2036, 0, 3, 18, 0);
        form.findViewById(R.id.send).performClick();
        waitFor(() -> "结束时间不能早于开始时间".equals(toast()));
        assertTrue(server.store.where("activities", "uid", uid).isEmpty());
    }

    @Test
    public void aPictureThatCannotBeSavedIsLeftOutAndTheActivityPublished() throws Exception {
        loginNewUser("13900014104", "123456");
        long uid = AppConfig.user.getUid();
        // a file holds the picture folder's name, so the picture cannot be written
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "LorriTix").createNewFile());
        SendActivity form = Robolectric.buildActivity(SendActivity.class).setup().get();
        type(form, R.id.title, "义卖");
        type(form, R.id.need_num, "3");
        fillTimes(form);
        pickPicture(form);
        pickRegion(form, "广东省", "珠海市", "香洲区");
        type(form, R.id.address, "会所");
        form.findViewById(R.id.send).performClick();
        waitFor(() -> "发布成功".equals(toast()));
        // The activity is still published, with an empty images value.
        assertEquals("", server.store.where("activities", "uid", uid).get(0).get("images"));
    }
}
