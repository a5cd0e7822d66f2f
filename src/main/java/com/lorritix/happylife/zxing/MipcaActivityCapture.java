package com.lorritix.happylife.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 扫一扫. Stand-in for the camera QR scanner: the camera is a device, so the scanned text is typed
 * in. The result is what a scan returns: RESULT_OK with the extras "result" (the text) and
 * "bitmap" (the QR code of that text, drawn with zxing core).
 */
public class MipcaActivityCapture extends BaseActivity {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.capture_text)
    private EditText captureText;
    @ViewInject(R.id.capture_ok)
    private Button ok;

    private static final int QR_SIZE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        ViewUtils.inject(this);
        title.setText("扫一扫");
    }

    @OnClick({R.id.top_bar_back, R.id.capture_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.capture_ok:
                String result = captureText.getText().toString().trim();
                if (result.equals("")) {
                    MyToast.showToast(this, "请输入二维码内容");
                    return;
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                data.putExtras(bundle);
                data.putExtra("bitmap", createQrBitmap(result));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * 文本的二维码图片; 无法编码时为null
     */
    private static Bitmap createQrBitmap(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
