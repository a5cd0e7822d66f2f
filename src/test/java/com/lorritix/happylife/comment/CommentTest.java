/*
 * Checks the comments of a service and the review form, using screens reached through openCategory
 * from ServiceTestBase and a test server. The comment list is checked by its tab counts and texts,
 * and the review form by its rating stars, anonymous toggle and up to three photos. Photos come
 * from the gallery or the camera: pick opens the source dialog and returns the started intent, and
 * the test answers it with receiveResult, since nothing runs behind those intents. png supplies
 * real image bytes for both paths.
 */
package com.lorritix.happylife.comment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.AppointmentMain;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.appointment.ServiceTestBase;
import com.lorritix.happylife.utils.RateView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments of a service item, and rating and reviewing with photos. */
public class CommentTest extends ServiceTestBase {

    @Test
    public void commentsOfAServiceFromItsDetailWithTheirCounts() {
        final AppointmentMain main = openCategory(0);
        // Lets the category's delayed load run before waiting for the service row.
        later(1600);
        waitFor(() -> texts(main).contains("日常保洁2小时"));
        row((ViewGroup) main.findViewById(R.id.server_list), "日常保洁2小时").performClick();
        final GoodsAndServiceDetail detail = next(main);
        waitFor(() -> texts(detail).contains("评价(4)"));
        detail.findViewById(R.id.comment).performClick();
        final CommentListActivity list = next(detail);
        // Each tab label holds its name and count on two lines; 全部 4 is the total of 2 good, 1
        // middle and 1 bad.
        waitFor(() -> texts(list).contains("全部\n4"));
        assertTrue(texts(list).containsAll(Arrays.asList("服务评价", "好评\n2", "中评\n1", "差评\n1", "有图\n1",
                "阿姨很细心，打扫得很干净", "迟到了半小时", "邻居小王", "邻居小李")));
    }

    @Test
    public void aServiceOffSaleShowsNoDetailAndNoComments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsAndServiceDetail.class)
                .putExtra("id", 4).putExtra("TYPE", GoodsAndServiceDetail.TYPE_SERVICE);
        // Service 4 is off sale, so its detail only toasts.
        Robolectric.buildActivity(GoodsAndServiceDetail.class, intent).setup();
        waitToast("该服务不存在或已下架");
        final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra(CommentListActivity.TYPE, CommentListActivity.TYPE_SERVER).putExtra("id", 4)).setup().get();
        later(500);
        assertTrue(texts(list).contains("全部"));
        // The comment list for that service still shows its tabs but gets no adapter.
        assertEquals(null, ((android.widget.ListView) list.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void rateAndReviewWithPhotosFromCameraAndGallery() throws Exception {
        AppointmentMain main = openCategory(0);
        main.findViewById(R.id.appo_comment).performClick();
        CommentActivity comment = next(main);
        assertTrue(texts(comment).contains("评价晒单"));

        RateView speed = (RateView) comment.findViewById(R.id.rate_sudu);
        // Tapping the fourth star sets the rating to 4.
        speed.findViewById(R.id.rate4).performClick();
        assertEquals(4, speed.getRate());
        ImageView anonymous = (ImageView) comment.findViewById(R.id.image);
        anonymous.performClick();
        // The anonymous toggle switches its image to the checked drawable.
        assertEquals(R.drawable.checked, shadowOf(anonymous.getDrawable()).getCreatedFromResId());

        // from the gallery
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers the PNG under the content Uri so reading the picked image returns real bytes.
        shadowOf(comment.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        Intent gallery = pick(comment, R.id.select_media);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(comment).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertShown(comment, R.id.image1);

        // from the camera, which writes the photo to the file it is given
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = pick(comment, R.id.capture);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the PNG to the file named in EXTRA_OUTPUT, as a camera app would, before
        // returning RESULT_OK with no data.
        Files.write(new File(output.getPath()).toPath(), png());
        shadowOf(comment).receiveResult(camera, Activity.RESULT_OK, null);
        assertShown(comment, R.id.image2);

        // no storage card: nothing added
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        camera = pick(comment, R.id.capture);
        // With storage removed, the camera result adds nothing and image3 stays hidden.
        shadowOf(comment).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("未找到存储卡，无法存储照片", toast());
        assertEquals(View.GONE, comment.findViewById(R.id.image3).getVisibility());

        // A stream is used up once read, so the gallery image is registered again for the third
        // pick.
        shadowOf(comment.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(comment).receiveResult(pick(comment, R.id.select_media), Activity.RESULT_OK, new Intent().setData(picked));
        assertShown(comment, R.id.image3);
        comment.findViewById(R.id.select_image).performClick();
        // With three images shown, a fourth tap only toasts.
        assertEquals("最多添加三张图片", toast());
    }

    /** Opens the picture source dialog, picks a source and returns the intent it started. */
    private static Intent pick(CommentActivity comment, int source) {
        comment.findViewById(R.id.select_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // This is the intent the caller answers with receiveResult.
        return shadowOf(comment).getNextStartedActivity();
    }

    private static void assertShown(CommentActivity comment, int image) {
        ImageView view = (ImageView) comment.findViewById(image);
        assertEquals(View.VISIBLE, view.getVisibility());
        // A visible slot must also hold a decoded drawable.
        assertTrue(view.getDrawable() != null);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 RGB image encoded as PNG, small but decodable by the screen.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
