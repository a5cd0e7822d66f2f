/*
 * Robolectric tests of the service home in MainTabActivity. They cover what it shows for the
 * located city, which screen each entry starts, and how it behaves when the located city is not
 * served or when replies arrive after it is gone. They also cover the "+" menu's call, chat and QR
 * scan. Started screens are read from the Robolectric shadow's queue of started intents through
 * started and startedClass, each of which consumes one intent. scan drives MipcaActivityCapture by
 * handing it a camera result that carries a picture, and qr builds that picture from text with
 * zxing, keeping only a picture zxing itself can read back.
 */
package com.lorritix.happylife.happyserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.IM.GroupProfileActivity;
import com.lorritix.happylife.IM.UserProfileActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.AppointmentMain;
import com.lorritix.happylife.breakfast.BreakfastActivity;
import com.lorritix.happylife.cityhelper.AppoListActivity;
import com.lorritix.happylife.flea.FleaMain;
import com.lorritix.happylife.happycircle.Announcement;
import com.lorritix.happylife.happycircle.HappyCircle;
import com.lorritix.happylife.happymall.HaoCaiChaoShi;
import com.lorritix.happylife.happymall.HappyMall;
import com.lorritix.happylife.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServeHomeTest extends ServeTestBase {

    @Test
    public void homeShowsTheCitysPageAndEachEntryOpensItsScreen() {
        MainTabActivity main = launch();
        List<String> home = texts(main);
        assertTrue(home.containsAll(Arrays.asList("珠海市", "早餐", "同城帮", "生活商城", "家园公告", "幸福圈",
                "珠海市：本周六上午小区广场有免费义诊和家电维修服务", "家政保洁", "家电维修", "上门美容", "健康护理",
                "周边商家", "好菜超市", "跳蚤市场", "...")));
        // The default grid leaves out 同城淘宝, which a user has to choose in MoreServiceSel.
        assertFalse(home.contains("同城淘宝"));
        android.widget.ImageView tile = main.findViewById(R.id.breakfast_img); // the seed's picture
        waitForPicture(() -> tile);

        // each slide shows its own title
        ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideshowView)).getChildAt(0);
        // Checks the snapshot taken before any slide change, while the first slide is current.
        assertTrue(home.contains("幸福生活 便民到家"));
        slides.setCurrentItem(1);
        assertTrue(texts(main).contains("早餐送到家门口"));
        slides.setCurrentItem(2);
        assertTrue(texts(main).contains("同城帮 邻里互助"));

        // Each click is checked at once because started takes the next queued intent; a start left
        // unchecked would be read by the following assertion.
        main.findViewById(R.id.rl_breakfast).performClick();
        assertEquals(BreakfastActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.rl_health_care).performClick();
        assertEquals(AppoListActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.rl_makeup).performClick();
        assertEquals(HappyMall.class.getName(), startedClass(main));

        // announcements and the circle want a login
        main.findViewById(R.id.ll_community_announcement).performClick();
        // For a guest, the announcement entry only raises a toast.
        assertEquals("请先登录", toast());
        main.findViewById(R.id.ll_happy_life_group).performClick();
        // For a guest, the circle entry starts nothing at all.
        assertNull(shadowOf(main).getNextStartedActivity());

        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_serve);
        // Each row holds the tile's name, then the APPOINTMENT_TYPE and CATE_ID that
        // AppointmentMain must receive; for example, 上门美容 starts it with 3 and 16.
        String[][] services = {{"家政保洁", "1", "5"}, {"家电维修", "2", "6"}, {"上门美容", "3", "16"}, {"健康护理", "4", "4"}};
        for (String[] service : services) {
            tapItem(grid, service[0]);
            Intent intent = started(main);
            assertEquals(AppointmentMain.class.getName(), intent.getComponent().getClassName());
            assertEquals(Integer.parseInt(service[1]), intent.getIntExtra("APPOINTMENT_TYPE", 0));
            assertEquals(Integer.parseInt(service[2]), intent.getIntExtra("CATE_ID", 0));
        }
        tapItem(grid, "周边商家");
        assertEquals(ShopAround.class.getName(), startedClass(main));
        tapItem(grid, "好菜超市");
        assertEquals(HaoCaiChaoShi.class.getName(), startedClass(main));
        tapItem(grid, "跳蚤市场");
        assertEquals(FleaMain.class.getName(), startedClass(main));
        tapItem(grid, "...");
        assertEquals(MoreServiceSel.class.getName(), startedClass(main));

        // Logging in while the home stays open is enough for both entries to open their screens on
        // the next tap.
        loginNewUser("13600000601", "123456");
        main.findViewById(R.id.ll_community_announcement).performClick();
        assertEquals(Announcement.class.getName(), startedClass(main));
        main.findViewById(R.id.ll_happy_life_group).performClick();
        assertEquals(HappyCircle.class.getName(), startedClass(main));
    }

    @Test
    public void aLocatedCityNotYetOpenKeepsTheLastCityAndLoadsNoPage() {
        // The located city and the previous city in AppConfig are set before the activity is
        // built, so start-up sees them; the finally block clears the property so later tests are
        // not affected.
        System.setProperty("happylife.city", "拉萨市");
        AppConfig.cityName = "深圳市";
        AppConfig.cityId = "440300";
        try {
            MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            waitFor(() -> texts(main).contains("深圳市"));
            // The id stays the previous city's, the loading tip stays visible and the grid has no
            // cells, so no page was loaded for the unserved city.
            assertEquals("440300", AppConfig.cityId);
            assertEquals(View.VISIBLE, main.findViewById(R.id.loading_rel_tip).getVisibility());
            assertEquals(0, ((AdapterView<?>) main.findViewById(R.id.gv_serve)).getCount());
        } finally {
            System.clearProperty("happylife.city");
        }
    }

    @Test
    public void repliesThatComeAfterTheHomeIsLeftAreDropped() throws Exception {
        // the backend answers once the test lets go of its store, when the screen is gone
        ActivityController<MainTabActivity> first = Robolectric.buildActivity(MainTabActivity.class);
        synchronized (server.store) {
            first.setup();   // the located city's id is asked for
            // The screen is destroyed while the lock still holds back the reply, so the answer
            // arrives for an activity that is gone.
            first.pause().stop().destroy();
        }
        // No assertion follows: the test passes when the late replies are handled without an
        // exception.
        finishRequests();

        ActivityController<MainTabActivity> second = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = second.get();
        // The second home has to finish loading, shown by "..." in its grid, before the city
        // picker is opened.
        waitFor(() -> texts(main).contains("..."));
        main.findViewById(R.id.ll_city).performClick();
        SelectCity select = next(main);
        waitFor(() -> texts(select).contains("北京市"));
        click(select, "北京市");
        synchronized (server.store) {
            handBack(main, select);   // the city's page is asked for
            // The same pattern again: the page request for 北京市 goes out on return and is answered
            // only after this home is destroyed.
            second.pause().stop().destroy();
        }
        finishRequests();
    }

    @Test
    public void sosDialsTheServersNumberAndServiceOpensTheChat() {
        MainTabActivity main = launch();
        menu(main, R.id.soshujiao);
        Intent call = started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call must dial the number served by the test backend.
        assertEquals("tel:0756-2222110", call.getDataString());

        menu(main, R.id.zaixiankefu);
        Intent chat = started(main);
        assertEquals(ConversationStaticActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with target "1" and the menu entry's title.
        assertEquals("1", chat.getStringExtra("targetId"));
        assertEquals("在线客服", chat.getStringExtra("title"));
    }

    @Test
    public void scanningAUsersCodeOpensTheUsersProfile() throws Exception {
        MainTabActivity main = launch();
        // The code holds a backend URL for user 2, and reading it has to finish the scanner at
        // once.
        MipcaActivityCapture capture = scan(main, qr(AppConfig.BASE_API + "/appapi/chat/getuserinfo/id/2.shtml"));
        assertTrue(capture.isFinishing());
        handBack(main, capture);
        Intent profile = started(main);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The id comes from the URL's id segment, so ".../id/2.shtml" gives 2.
        assertEquals(2, profile.getIntExtra("id", -1));
    }

    @Test
    public void scanRules() throws Exception {
        MainTabActivity main = launch();
        // a group's code opens the group
        handBack(main, scan(main, qr(AppConfig.BASE_API + "/appapi/chat/getgroupinfo/id/7.shtml")));
        Intent group = started(main);
        assertEquals(GroupProfileActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(7, group.getIntExtra("id", -1));

        // codes of the chat without an id
        for (String path : new String[]{"/appapi/chat/getuserinfo.shtml", "/appapi/chat/getuserinfo/id"}) {
            handBack(main, scan(main, qr(AppConfig.BASE_API + path)));
            assertEquals("无效的二维码", toast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // a code of another site
        handBack(main, scan(main, qr("http://example.org/appapi/chat/getuserinfo/id/2.shtml")));
        assertEquals("无效的二维码", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a picture without a code: the scanner stays for another shot
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        MipcaActivityCapture capture = scan(main, blank);
        assertFalse(capture.isFinishing());
        assertEquals("未识别到二维码,请重新拍摄", toast());
        capture.findViewById(R.id.capture_shoot).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(capture).getAction());
    }

    /** 扫一扫 from the "+" menu, with the camera handing back the picture. */
    private static MipcaActivityCapture scan(MainTabActivity main, Bitmap picture) {
        // Each scan opens a fresh MipcaActivityCapture, which starts the camera at once; that
        // intent is consumed here, so later started calls see only what comes after it.
        menu(main, R.id.shaoyishao);
        MipcaActivityCapture capture = next(main);
        Intent camera = started(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries the picture in the "data" extra, in the way
        // ACTION_IMAGE_CAPTURE returns a thumbnail.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return capture;
    }

    /**
     * A picture of the text's QR code. zxing's reader misses about one text in a hundred on a flawless picture
     * (the text holds the backend's port, which changes), so the picture takes the first error correction
     * level that the reader finds, as a shot retaken would.
     */
    private static Bitmap qr(String text) throws Exception {
        // One buffer is reused, and each level overwrites all 240 × 240 pixels.
        int[] pixels = new int[240 * 240];
        // zxing's ErrorCorrectionLevel values run from L up to H, so the lowest level that reads
        // back is the one used.
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
            // Pixels are stored row by row: index i is column i % 240 of row i / 240, so i = 481
            // is column 1 of row 2.
            for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
            try {
                // A successful decode keeps this picture; a NotFoundException moves on to the next
                // level.
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels))),
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            } catch (NotFoundException e) {
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 240, 0, 0, 240, 240);
            return bitmap;
        }
        // Reached only when no level could be read back.
        throw new AssertionError("no readable QR code for " + text);
    }
}
