/*
 * Displays the QR code for a user or a group, using the intent extras. TYPE chooses user or group,
 * "id" is placed in the server URL that renders the QR image, and name1, name2 and imageurl fill
 * the header. The setting icon opens a popup that dims the window. Its save entry downloads the
 * same QR image on a background thread, writes it as a JPEG under AppConfig.BASE_PATH, and then
 * posts to handler so the success toast appears on the main thread.
 */
package com.lorritix.happylife.IM;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QrcodeActivity extends BaseActivity {

    /**
     * Intent extra key that holds TYPE_USER or TYPE_GROUP.
     */
    public static final String TYPE = "TYPE";
    public static final int TYPE_USER = 1;
    public static final int TYPE_GROUP = 2;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.nick_name)
    private TextView tv_name2;
    @ViewInject(R.id.tag)
    private TextView tv_name;
    @ViewInject(R.id.tips)
    private TextView tips;
    @ViewInject(R.id.qrcode)
    private ImageView qrcode;
    @ViewInject(R.id.setting)
    private ImageView setting;

    /**
     * Falls back to -1 when the "id" extra is missing, and it is still placed into the QR URL.
     */
    private int id;
    private int type;

    /**
     * Created as a field of the activity, so it is bound to the main thread and the toast can be
     * shown from the save thread's message. The message's what value is not examined.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyToast.showToast(QrcodeActivity.this,"保存成功 "+ AppConfig.BASE_PATH);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_qrcode);
        ViewUtils.inject(this);
        // With a missing or unknown TYPE (0 by default), neither branch below runs, so the tips
        // text and the QR image stay empty.
        type = getIntent().getIntExtra(TYPE,0);
        id = getIntent().getIntExtra("id", -1);
        String name1 = getIntent().getStringExtra("name1");
        String name2 = getIntent().getStringExtra("name2");
        String imageurl = getIntent().getStringExtra("imageurl");
        title.setText(name1);
        tv_name.setText(name1);
        tv_name2.setText(name2);
        Picasso.with(QrcodeActivity.this).load(imageurl).into(image);
        if(type == TYPE_USER){
            tips.setText("扫一扫上面的二维码，加我乐聊");
            // For id 15, this loads BASE_API + "/appapi/chat/createqr/id/15/type/user.shtml". The
            // group branch differs only in its final segment.
            Picasso.with(QrcodeActivity.this).load(AppConfig.BASE_API + "/appapi/chat/createqr/id/"+id
                    +"/type/user.shtml").into(qrcode);
        }else if(type == TYPE_GROUP){
            tips.setText("扫一扫上面的二维码，加入群聊");
            Picasso.with(QrcodeActivity.this).load(AppConfig.BASE_API + "/appapi/chat/createqr/id/"+id+"/type/group.shtml").into(qrcode);
        }
    }

    @OnClick({
            R.id.top_bar_back,
            R.id.setting
    })
    public void onClick(View view){
        switch (view.getId()){
            case R.id.top_bar_back:finish();break;
            case R.id.setting:{
                View v = LayoutInflater.from(this).inflate(R.layout.popup_window_set_qrcode,null,false);
                LinearLayout save = (LinearLayout) v.findViewById(R.id.save);
                // The width is a fixed 250 pixels and the height wraps the content.
                final PopupWindow popupWindow = new PopupWindow(v,250,LinearLayout.LayoutParams.WRAP_CONTENT);
                PopupClickListener listener = new PopupClickListener(popupWindow);
                save.setOnClickListener(listener);
                // Focusable plus outside-touchable, together with the background set below, lets
                // the popup close on back or on a tap outside it.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alpah_background);
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
                popupWindow.setAnimationStyle(R.style.aAnimationFade);
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Dims the whole activity window while the popup is showing. The dismiss listener
                // restores alpha to 1.0, and every way of closing the popup goes through that
                // listener.
                layoutParams.alpha = 0.7f;
                getWindow().setAttributes(layoutParams);
                // The negative x offset moves the popup left of the setting icon, so it stays on
                // screen near the right edge.
                popupWindow.showAsDropDown(setting,-120,0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                        layoutParams.alpha = 1.0f;
                        getWindow().setAttributes(layoutParams);
                    }
                });
            }break;
            default:break;
        }
    }

    private class PopupClickListener implements View.OnClickListener{

        private PopupWindow popupWindow;

        public PopupClickListener(PopupWindow popupWindow){
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            // Dismissing first restores the window alpha before the save starts.
            popupWindow.dismiss();
            switch (v.getId()){
                case R.id.save:{
                    // Picasso's get() downloads and decodes synchronously, so it has to run off
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The file is named after the tag text, which is the name1 extra. For
                            // example, "abc" is saved as BASE_PATH/abc.jpg, and a file with that
                            // name is overwritten.
                            File file = new File(AppConfig.BASE_PATH,tv_name.getText().toString()+".jpg");
                            OutputStream os = new ByteArrayOutputStream();
                            try {
                                // Any type other than TYPE_USER, including 0, downloads the group
                                // URL here.
                                Bitmap bitmap = Picasso.with(QrcodeActivity.this).load(AppConfig.BASE_API + "/appapi/chat/createqr/id/"+id
                                        +(type == TYPE_USER ? "/type/user.shtml" : "/type/group.shtml")).get();
                                // Encoded at quality 100 into an in-memory buffer first, and then
                                // written to the file in one call.
                                bitmap.compress(Bitmap.CompressFormat.JPEG,100,os);
                                os.flush();
                                os.close();
                                FileOutputStream fos = new FileOutputStream(file);
                                fos.write(((ByteArrayOutputStream) os).toByteArray());
                                fos.flush();
                                fos.close();
                                // Sent only after the file has been fully written and closed.
                                handler.sendEmptyMessage(1212);
                            } catch (IOException e) {
                                // An IOException is only logged, so the user sees no toast and no
                                // error message.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }break;
                default:break;
            }
        }
    }
}
