/*
 * Shows one second-hand item, fetched by the "id" extra, with four action buttons. onCreate puts
 * an icon above each button, then requests the detail. The reply is stored in model and setView
 * fills the picture and text fields. onClick ignores the action buttons until model holds an item;
 * they then follow the item, open its location on a map, dial its phone number or start a
 * conversation with its poster.
 */
package com.lorritix.happylife.flea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.location.MapViewActivity;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FleaDetail extends BaseActivity {

	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.top_bar_title)
	private TextView topBarTitle;

	@ViewInject(R.id.image)
	private ImageView image;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.new_out)
	private TextView newOut;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.price)
	private TextView price;
	@ViewInject(R.id.buy_date)
	private TextView buyDate;
	@ViewInject(R.id.description)
	private TextView description;

	@ViewInject(R.id.bt_attention)
	private Button attention;
	@ViewInject(R.id.bt_address)
	private Button address;
	@ViewInject(R.id.bt_comment)
	private Button comment;
	@ViewInject(R.id.bt_buy)
	private Button buy;

	private FleaDetailModel model;
	/**
	 * Filled in onCreate in the same order as iconArray, so index i pairs a button with its icon.
	 */
	private List<Button> buttonList = new ArrayList<Button>();
	/**
	 * Icons for attention, map, call and message, matching the order the buttons are added.
	 */
	private int[] iconArray = { R.drawable.icon_attention, R.drawable.icon_map,
			R.drawable.icon_call, R.drawable.im_message };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flea_detail);
		ViewUtils.inject(this);
		topBarTitle.setText("内容详情");

		// 设置文字上方的图片
		buttonList.add(attention);
		buttonList.add(address);
		buttonList.add(comment);
		buttonList.add(buy);
		for (int i = 0; i < buttonList.size(); i++) {
			Button button = buttonList.get(i);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					iconArray[i]);
			Drawable drawable = new BitmapDrawable(getResources(), bitmap);
			// setCompoundDrawables draws only within bounds set beforehand, so each icon is sized
			// to 40 by 40 pixels.
			drawable.setBounds(0, 0, 40, 40);
			button.setCompoundDrawables(null, drawable, null, null);
		}

		// 获取网络数据显示
		int id = getIntent().getIntExtra("id", -1);
		HappyAdapter.getService().getFleaCateDetail(AppConfig.cityId, id,
				new Callback<FleaDetailModel>() {
					@Override
					public void success(FleaDetailModel fleaDetailModel,
							Response response) {
						// model is set only on success. Until it holds an item the buttons do
						// nothing.
						model = fleaDetailModel;
						setView();
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
					}
				});

	}

	private void setView() {
		// Only the first picture is loaded, from BASE_API joined with its path.
		if (model.getPic() != null && !model.getPic().isEmpty()) { // 显示图片
			Picasso.with(this)
					.load(AppConfig.BASE_API
							+ model.getPic().get(0).getImages()).into(image);
		}
		if (model.getItem() == null) {
			MyLog.d("FleaDetail", "FleaDetailModel.getItem 为空");
		} else { // 显示文本信息
			title.setText(model.getItem().getTitle());

			// Integer.valueOf throws NumberFormatException if create_time is not a whole number.
			String timeString = TimeConvert.timestampToString(Integer
					.valueOf(model.getItem().getCreate_time()));
			// Keeps the first ten characters of the formatted time; substring throws if the string
			// is shorter.
			timeString = timeString.substring(0, 10);
			time.setText(timeString + "\t\t浏览：" + model.getItem().getView());

			newOut.setText("新旧：" + model.getItem().getNews() + "成新");
			name.setText(model.getItem().getFullname()); // 发布人名字
			phone.setText(model.getItem().getMobile()); // 联系方式
			price.setText("￥" + model.getItem().getPrice()); // 价格

			// Handled the same way as create_time: parsed as an int, formatted, then cut to ten
			// characters.
			timeString = TimeConvert.timestampToString(Integer.valueOf(model
					.getItem().getBuy_time())); // 购买时间
			timeString = timeString.substring(0, 10);
			buyDate.setText("购买时间：" + timeString);

			// Parsed as HTML so the content's markup is rendered, not shown as text.
			if (model.getItem().getContent() != null) { // 输出内容
				description
						.setText(Html.fromHtml(model.getItem().getContent()));
			}
		}
	}

	@OnClick({ R.id.top_bar_back, R.id.bt_attention, R.id.bt_address,
			R.id.bt_comment, R.id.bt_buy })
	public void onClick(View v) {
		// Back always works; the other buttons return early until the detail reply has set an
		// item.
		if (v.getId() != R.id.top_bar_back && (model == null || model.getItem() == null)) return;
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.bt_attention: // 关注
			// Requires a logged-in AppConfig.user; the item is loaded (checked above). The item id
			// is sent with type "flea".
			HappyAdapter.getService().addAttention(
					AppConfig.user.getUser_token(), model.getItem().getId(),
					"flea", new Callback<BaseModel>() {
						@Override
						public void success(BaseModel baseModel,
								Response response) {
							MyToast.showToast(FleaDetail.this,
									baseModel.getInfo());
						}

						@Override
						public void failure(RetrofitError error) {
							error.printStackTrace();
						}
					});

			break;
		case R.id.bt_address:
			Intent addIntent = new Intent(this, MapViewActivity.class);
			// Passes the item's coordinates as the "lat" and "lng" extras for the map screen.
			addIntent.putExtra("lat", model.getItem().getLat());
			addIntent.putExtra("lng", model.getItem().getLng());
			startActivity(addIntent);
			break;
		case R.id.bt_comment:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + model.getItem().getMobile()));
			startActivity(callIntent);
			break;
		case R.id.bt_buy:
			Intent sendIntent = new Intent(FleaDetail.this,
					ConversationStaticActivity.class);
			// The uid is turned into a string by concatenation, because the extra is read as text.
			sendIntent.putExtra("targetId", model.getItem().getUid()+"");
			sendIntent.putExtra("title",
					model.getItem().getFullname());
			startActivity(sendIntent);
			break;
		}
	}
}
