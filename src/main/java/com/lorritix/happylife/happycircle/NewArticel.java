/*
 * Lets the user write a post, attach images and choose who may see it, then publishes it. Image
 * paths passed in the "files" extra are re-saved as JPEG copies, and their paths fill listfile,
 * which the grid shows and the upload chain reads. Pressing send uploads each copy in turn through
 * uploadPhoto and collects the returned ids in pictureIds. sendArticel then posts the text, those
 * ids and the chosen visibility. The back button, the back key and an accepted post all open
 * HappyCircle and finish this screen.
 */
package com.lorritix.happylife.happycircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.fileSystem.FileUtils;
import com.lorritix.happylife.happycircle.logic.ImgFileListActivity;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.UploadPicture;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class NewArticel extends Activity {
    @ViewInject(R.id.grid)
    private GridView gridView;

    @ViewInject(R.id.send)
    private TextView send;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.push_status_layout)
    private FrameLayout push_status_layout;

    @ViewInject(R.id.push_status)
    private TextView push_status;

    @ViewInject(R.id.content)
    private EditText content;

    /**
     * Visibility code sent with the post. The dialog sets it to the chosen row plus one, so it
     * ranges from 1 to 4 and starts at 1, the first label.
     */
    private int status = 1;

    /**
     * Ids of the images the server accepted, in upload order. The list is cleared at each send so
     * a retry does not post the same ids twice.
     */
    private List<Integer> pictureIds = new ArrayList<>();
    /**
     * Paths of the saved copies. GridAdapter holds this same list, so the grid shows exactly these
     * paths plus an add cell.
     */
    private List<String> listfile = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_articel);

        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();

        // Without a "files" extra the list stays empty and the grid shows only the add cell.
        if (bundle != null && bundle.getStringArrayList("files") != null) {


            for (String path : bundle.getStringArrayList("files")) {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                // The current time in milliseconds names each copy, so listfile gets
                // BASE_PATH/<millis>.jpg rather than the path that was picked.
                String filename = System.currentTimeMillis() + "";
                FileUtils.saveBitmap(bmp, filename);
                listfile.add(AppConfig.BASE_PATH + File.separator + filename + ".jpg");
            }
        }

        gridView.setAdapter(new GridAdapter(this, listfile));
    }

    @OnClick({R.id.send, R.id.top_bar_back, R.id.push_status_layout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_status_layout:
                // The order of these labels fixes the status code: picking the third label sets
                // status to 3.
                final String st[] = {"好友可见", "社区成员可见", "整个城市可见", "私人可见"};
                new MaterialDialog.Builder(this).items(st)
                        .itemsCallback(new MaterialDialog.ListCallback() {

                            @Override
                            public void onSelection(MaterialDialog dialog,
                                                    View view, int which, CharSequence text) {
                                LogUtils.d("选择" + which + " = " + st[which]);
                                // Shifts the zero-based row to the 1-based code the post carries.
                                status = which + 1;
                                push_status.setText(st[which]);

                            }
                        }).build().show();
                break;

            case R.id.top_bar_back:
                // Opens the circle list and finishes this screen, the same as the hardware back
                // key in onKeyDown.
                startActivity(new Intent(this, HappyCircle.class));
                finish();
                break;
            case R.id.send:
                // Starts the upload chain at the first image, with no ids from an earlier try. Each
                // later upload is started from the previous one's success callback. Send stays off
                // until the chain fails or the post is refused.
                send.setEnabled(false);
                pictureIds.clear();
                uploadPhoto(0);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads listfile[i] and recurses on success, so uploads run strictly one after another. With
     * an empty list nothing is uploaded and the post is sent without pictures.
     */
    private void uploadPhoto(final int i) {
        if (listfile.size() >= 1) {
            HappyAdapter.getService().uploadPicture(AppConfig.user.getUser_token(),new TypedFile("image/*", new File(listfile.get(i))), new Callback<UploadPicture>() {

                @Override
                public void success(UploadPicture uploadPicture,
                                    Response response) {
                    // An image the server answers without a "200" code is left out of the post,
                    // but the chain still goes on to the next image.
                    if (uploadPicture.getCode().equals("200")) {
                        pictureIds.add(uploadPicture.getData().getId());
                    }
                    // The last index ends the chain by posting. For example, with three images the
                    // success for i=2 calls sendArticel with up to three ids.
                    if (i == listfile.size() - 1) {
                        sendArticel();
                    } else {
                        uploadPhoto(i + 1);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // A network failure ends the chain here. Later images are not uploaded and no
                    // post is sent; the user is told and may send again.
                    error.printStackTrace();
                    MyToast.showToast(NewArticel.this, "网络或服务器错误");
                    send.setEnabled(true);
                }
            });
        } else {
            sendArticel();
        }
    }

    /**
     * Publishes the post with the user token, city, text, collected picture ids and status. Only a
     * "200" reply leaves the screen; any other reply or a failure turns send back on.
     */
    private void sendArticel() {
        String images = "";
        // Joins the ids with a trailing comma: ids 5 and 9 give "5,9,", and no ids give an empty
        // string.
        for (Integer integer : pictureIds) {
            images = images + integer + ",";
        }
        HappyAdapter.getService().addArticel(AppConfig.user.getUser_token(), AppConfig.cityId,
                content.getText().toString(), "", images, status, new Callback<BaseModel>() {

                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        // The server's info message is shown whether or not the post was accepted.
                        MyToast.showToast(NewArticel.this, baseModel.getInfo());
                        if (baseModel.getCode().equals("200")) {
                            startActivity(new Intent(NewArticel.this, HappyCircle.class));
                            finish();
                        } else {
                            send.setEnabled(true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        MyToast.showToast(NewArticel.this, "网络或服务器错误");
                        send.setEnabled(true);
                    }
                });

    }

    /**
     * The back key leads to HappyCircle instead of the default back handling, and returning true
     * consumes the event. Other keys keep their default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(NewArticel.this, HappyCircle.class));
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows one thumbnail cell for each path in the shared list, followed by an add cell that
     * opens the image picker.
     */
    private class GridAdapter extends BaseAdapter {
        private List<String> bitmaps;
        private Context context;

        public GridAdapter(Context context, List<String> bt) {
            this.context = context;
            bitmaps = bt;
        }

        public int getCount() {
            // One more than the number of paths, for the trailing add cell.
            return bitmaps.size() + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a new ImageView on every call, so convertView is never reused. The position equal
         * to the list size is the add cell; with two images, positions 0 and 1 are thumbnails and
         * position 2 is the add cell.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            if (position == bitmaps.size()) {
                imageView.setImageResource(R.drawable.add_pic);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        100, 100);
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Starts the picker with no extras and without asking for a result.
                        Intent intent = new Intent();
                        intent.setClass(context, ImgFileListActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Picasso loads the file and scales it to 100 by 100, the same size as the add
                // cell.
                Picasso.with(context).load(new File(bitmaps.get(position))).resize(100, 100).into(imageView);
            }
            return imageView;
        }

    }


}
