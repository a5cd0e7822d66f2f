/*
 * Collects a review made of three rating views, a comment text, an anonymous toggle and up to
 * three photos, taken with the camera or picked from the gallery. The image picker dialog leads to
 * camera() or gallery(), and each of these starts an activity for result. onActivityResult turns
 * the returned image into a compressed bitmap and places it in the first hidden slot among image1,
 * image2 and image3. Slot visibility is the only record of how many photos are attached; it is
 * checked both before opening the picker and when placing a result.
 */
package com.lorritix.happylife.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.fileSystem.BitmapCompress;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.RateView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.sql.Date;

public class CommentActivity extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView topBarTitle;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.rate_sudu)
    private RateView rateSudu;
    @ViewInject(R.id.rate_taidu)
    private RateView rateTaidu;
    @ViewInject(R.id.rate_manyi)
    private RateView rateManyi;

    @ViewInject(R.id.comment)
    private EditText comment;

    @ViewInject(R.id.select_image)
    private LinearLayout selectImage;
    @ViewInject(R.id.image_wrapper)
    private LinearLayout imageWrapper;

    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.image1)
    private ImageView image1;
    @ViewInject(R.id.image2)
    private ImageView image2;
    @ViewInject(R.id.image3)
    private ImageView image3;

    @ViewInject(R.id.submit)
    private Button submit;
    @ViewInject(R.id.niming)
    private ImageView niming;

    /**
     * Anonymous flag, flipped by each click on the image view and mirrored by that view's checked
     * or unchecked drawable.
     */
    private boolean isNiMing = false;


    // 照相获取图片
    private File tempFile;


    private final String PHOTO_FILE_NAME = "/commentImage.jpg";
    private final int PHOTO_REQUEST_GALLERY = 123;
    private final int PHOTO_REQUEST_CAREMA = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        ViewUtils.inject(this);

        topBarTitle.setText("评价晒单");
    }

    @OnClick({R.id.top_bar_back, R.id.select_image, R.id.niming, R.id.image})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.image:
                // Each click flips the flag and the icon together, so the two stay in step.
                if (isNiMing) {
                    image.setImageResource(R.drawable.unchecked);
                    isNiMing = false;
                } else {
                    image.setImageResource(R.drawable.checked);
                    isNiMing = true;
                }
                break;
            case R.id.select_image:
                // The limit is read from slot visibility alone; if any slot is not visible, the
                // picker opens.
                if (image1.getVisibility() == View.VISIBLE &&
                        image2.getVisibility() == View.VISIBLE &&
                        image3.getVisibility() == View.VISIBLE) {
                    MyToast.showToast(CommentActivity.this, "最多添加三张图片");
                } else {
                    View view = LayoutInflater.from(CommentActivity.this).inflate(R.layout.select_image_dialog, null, false);
                    Button capture = (Button) view.findViewById(R.id.capture);
                    Button selectMedia = (Button) view.findViewById(R.id.select_media);

                    final MyDialog dialog = new MyDialog(CommentActivity.this, "选择图片来源", view, "取消", null, null, null);

                    capture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button closes the dialog first and then starts its image
                            // source.
                            dialog.dismiss();
                            camera();
                        }
                    });
                    selectMedia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            gallery();
                        }
                    });

                    dialog.show();
                }
                break;
        }
    }


    /*
  * 从相册获取
  */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 设置文件类型
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /*
     * 从相机获取
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A target file is made only when storage is mounted. It goes in a folder under external
        // storage and is named with java.sql.Date, whose toString gives the day as yyyy-mm-dd, so
        // the camera writes the full photo there. Without storage no EXTRA_OUTPUT is set, and the
        // camera may return only a small bitmap in the "data" extra, which onActivityResult
        // handles.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = new File(Environment.getExternalStorageDirectory()
                    + "/LorriTix");
            path.mkdirs();
            Date date = new Date(System.currentTimeMillis());
            tempFile = new File(path, date.toString() + ".jpg");
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null when nothing usable came back; the slot code below treats null as nothing to
        // add.
        Bitmap bitmap = null;

        // resultCode is checked only for the camera's output file; otherwise whether anything is
        // added depends only on data and the image it points to or carries.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                try {
                    // If decoding throws, the exception is only logged and bitmap is still null
                    // when it reaches compression.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 压缩图片
                bitmap = BitmapCompress.compressImage(bitmap);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // With EXTRA_OUTPUT the photo is in tempFile and no "data" extra comes back.
                if (resultCode == RESULT_OK && tempFile != null && tempFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(tempFile.getPath());
                    bitmap = BitmapCompress.compressImage(bitmap);
                } else if (data != null) {
                    bitmap = data.getParcelableExtra("data");
                    // 压缩图片
                    bitmap = BitmapCompress.compressImage(bitmap);
                }
            } else {
                // Without mounted storage, a camera result is dropped here even if it carried a
                // bitmap.
                MyToast.showToast(this, "未找到存储卡，无法存储照片");
            }
        }

        // Slots fill in a fixed order, and the first GONE slot takes the bitmap. For example, with
        // image1 visible and image2 GONE, the photo goes to image2. If all three slots are visible
        // or there is no bitmap, nothing changes.
        if (image1.getVisibility() == View.GONE && bitmap != null) {
            image1.setImageBitmap(bitmap);
            image1.setVisibility(View.VISIBLE);
        } else if (image2.getVisibility() == View.GONE && bitmap != null) {
            image2.setImageBitmap(bitmap);
            image2.setVisibility(View.VISIBLE);
        } else if (image3.getVisibility() == View.GONE && bitmap != null) {
            image3.setImageBitmap(bitmap);
            image3.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
