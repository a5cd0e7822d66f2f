/*
 * Scans a QR code by asking the system camera for a photo and decoding the returned bitmap with
 * ZXing. The camera opens on first creation and again from the shoot button. onActivityResult
 * ignores other requests, cancellations and missing data. It shows a toast when nothing decodes so
 * the user can shoot again, and on success finishes with RESULT_OK carrying the text and the
 * bitmap.
 */
package com.lorritix.happylife.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: 用相机拍下二维码, 用zxing识别. 识别成功返回RESULT_OK, extras "result"(二维码的文字)
 * 和 "bitmap"(拍下的图片); 识别不出时提示后可以重拍.
 */
public class MipcaActivityCapture extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.capture_shoot)
    private Button shoot;

    /**
     * Request code checked in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        ViewUtils.inject(this);
        title.setText("扫一扫");
        // Skipped when the screen is restored from saved state, so a recreated screen does not
        // launch the camera again.
        if (savedInstanceState == null) {
            openCamera();
        }
    }

    @OnClick({R.id.top_bar_back, R.id.capture_shoot})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.capture_shoot:
                openCamera();
                break;
        }
    }

    private void openCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Without EXTRA_OUTPUT, the camera app returns a small bitmap in the "data" extra. The
        // next line handles it being null.
        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
        String result = bitmap == null ? null : decode(bitmap);
        if (result == null) {
            MyToast.showToast(this, "未识别到二维码,请重新拍摄");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        intent.putExtras(bundle);
        // The photo travels as a Parcelable extra alongside the bundle that carries the text.
        intent.putExtra("bitmap", bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 图片中二维码的文字; 没有可识别的二维码时为null
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel with a row stride equal to the width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy, and CHARACTER_SET tells ZXing how to read byte
        // content as text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // HybridBinarizer turns luminance into black and white. MultiFormatReader tries each
            // barcode format it supports, not only QR.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            // Thrown when no code is found; the null makes the caller show the retake toast.
            return null;
        }
    }
}
