/*
 * Binds each item of a shared Model to a newly inflated circle_item row: avatar and name, text,
 * likers, comments, date and up to nine images. Row buttons toggle a tools bar and a comment box.
 * The like and comment buttons call the service, and on code "200" they send message 111 to the
 * handler given by the owning screen, which reloads the loaded pages. The Model is held by
 * reference, so the screen changes getModel() in place and then calls notifyDataSetChanged.
 * Tapping an image opens PreviewImg with every image path and the tapped index.
 */
package com.lorritix.happylife.happycircle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HappyCircleAdapter extends BaseAdapter {
	/**
	 * Index i of this array shows image i of an item, so at most nine images appear.
	 */
	private int[] imgIds = new int[] { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9 };
	private Model model;
	/**
	 * Receives message 111 after a like or a comment succeeds.
	 */
	private Handler handler;
	private Context context;
	private PopupWindow popupWindow;

	public HappyCircleAdapter(Context context, Model model, Handler handler) {
		super();
		this.model = model;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItemId and getView expect a non-null list.
		return model.getList() == null ? 0 : model.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the server item id.
		return model.getList().get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call builds a new row, and toggled visibility never
		// carries over to another item.
		View view = LayoutInflater.from(context).inflate(R.layout.circle_item, parent, false);
		final ImageView profile = (ImageView) view.findViewById(R.id.profile);
		TextView name = (TextView) view.findViewById(R.id.name);
		final TextView content = (TextView) view.findViewById(R.id.content);
		// 赞和踩
		final TextView zan_person = (TextView) view.findViewById(R.id.zan_person);
		final TextView comment_content = (TextView) view.findViewById(R.id.comment_content);
		TextView publish_time = (TextView) view.findViewById(R.id.publish_time);
		// 正方形图片区域
		final List<ImageView> imageViews = new ArrayList<ImageView>();
		final ImageButton imgButton = (ImageButton) view.findViewById(R.id.imgButton);
		final TextView more = (TextView) view.findViewById(R.id.more);
		final RelativeLayout commentLayout = (RelativeLayout) view.findViewById(R.id.comment_layout);
		final EditText editText = (EditText) view.findViewById(R.id.et_comment);
		final Button btComment = (Button) view.findViewById(R.id.bt_comment);
		// imageViews.get(i) matches imgIds[i]; image binding and the preview index both depend on
		// this order.
		for (int i = 0; i < imgIds.length; i++) {
			ImageView imageView = (ImageView) view.findViewById(imgIds[i]);
			imageViews.add(imageView);
		}

		// Shows "more" once the content wraps to 4 or more lines. It never hides it again.
		// Returning true lets the draw go on. The listener removes itself at the first draw, once
		// the content has its lines.
		more.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (content.getLineCount() >= 4) {
					more.setVisibility(View.VISIBLE);
				}
				more.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		final LinearLayout tools = (LinearLayout) view.findViewById(R.id.tools);
		final ImageView zan = (ImageView) view.findViewById(R.id.zan);
		TextView comm = (TextView) view.findViewById(R.id.comment);
		comm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tools.setVisibility(View.INVISIBLE);
				// Any state other than INVISIBLE, GONE included, goes to INVISIBLE on a tap.
				if (commentLayout.getVisibility() == View.INVISIBLE) {
					commentLayout.setVisibility(View.VISIBLE);
					editText.requestFocus();
				} else {
					commentLayout.setVisibility(View.INVISIBLE);
				}

			}
		});

		imgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// GONE also counts as hidden here, so a tap makes the bar VISIBLE.
				if (tools.getVisibility() == View.VISIBLE) {
					tools.setVisibility(View.INVISIBLE);
				} else {
					tools.setVisibility(View.VISIBLE);
				}
			}
		});

		final Model.Item item = model.getList().get(position);
		// An item with no user info is drawn with the signed-in user's own avatar URL as stored.
		// Other users' avatar128 paths get the BASE_API prefix.
		if (item.getUserInfo() == null) {
			Picasso.with(context).load(AppConfig.user.getAvatar()).into(profile);
			name.setText(AppConfig.user.getNickname());
		} else {
			Picasso.with(context).load(AppConfig.BASE_API + item.getUserInfo().getAvatar128()).into(profile);
			name.setText(item.getUserInfo().getNickname());
		}
		content.setText(item.getTitle());

		// 设置赞和踩的内容
		if (item.getYigezan() != null) {
			// Each nickname is followed by a comma, so likers A and B show as "A,B,".
			String zan_string = "";
			for (Model.ZanCai zanCai : item.getYigezan()) {
				zan_string += (zanCai.getUserInfo().getNickname() + ",");
			}
			zan_person.setText(zan_string);
		} else {
			// Without a likers list, the whole likes block is hidden.
			LinearLayout zan_cai_layout = (LinearLayout) view.findViewById(R.id.zan_cai_layout);
			zan_cai_layout.setVisibility(View.GONE);
		}

		// 设置评论内容
		if (item.getComment() != null) {
			String commentString = "";
			for (Model.Comment comment : item.getComment()) {
				// Each comment becomes a coloured nickname with a full-width colon, then its text
				// and a <br>. Html.fromHtml draws them as styled lines.
				commentString += ("<font color='#7688AF'>" + comment.getUserInfo().getNickname() + "：</font>" + comment.getContent() + "<br>");
			}
			comment_content.setText(Html.fromHtml(commentString));
		}
		// create_time is shown only as a date, with pattern yyyy-MM-dd.
		publish_time.setText(TimeConvert.timestampToString(item.getCreate_time(), "yyyy-MM-dd"));
		if (item.getImages() != null) {
			// For example, 5 images show line2 but not line3, and image views 0 to 4 are loaded.
			if (item.getImages().size() > 3) {
				LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);
				line2.setVisibility(View.VISIBLE);
			}
			if (item.getImages().size() > 6) {
				LinearLayout line3 = (LinearLayout) view.findViewById(R.id.line3);
				line3.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < imgIds.length; i++) {
				// A final copy of i, so each click listener keeps its own index.
				final int tmpi = i;
				if (item.getImages() == null) {
					break;
				}
				if (item.getImages().size() > i) {
					// Image paths are relative and get the BASE_API prefix.
					Picasso.with(context).load(AppConfig.BASE_API + item.getImages().get(i)).into(imageViews.get(i));
					imageViews.get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The array holds every image path of the item, and "id" is the tapped
							// index.
							String[] st = new String[item.getImages().size()];
							item.getImages().toArray(st);
							Intent intent = new Intent(context, PreviewImg.class);
							intent.putExtra("list", st);
							intent.putExtra("id", tmpi);

							context.startActivity(intent);
						}
					});
				}
			}
		}

		zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tools.setVisibility(View.INVISIBLE);
				// The bar is hidden before the request is sent. "approval" is the type sent to the
				// zanOrCai call.
				HappyAdapter.getService().zanOrCai(AppConfig.user.getUser_token(), item.getId(), "approval", new Callback<BaseModel>() {

					@Override
					public void success(BaseModel baseModel, Response response) {
						if (baseModel.getCode().equals("200")) {
							// The owning screens' handlers reload on any message, so the value 111
							// is not read there.
							handler.sendEmptyMessage(111);
						} else {
							MyToast.showToast(context, baseModel.getInfo());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
					}
				});
			}
		});

		btComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is sent as typed, even when empty. A non-"200" reply shows nothing,
				// unlike the like button.
				HappyAdapter.getService().comment(AppConfig.user.getUser_token(), item.getId(), editText.getText().toString(), new Callback<BaseModel>() {

					@Override
					public void success(BaseModel baseModel, Response response) {
						if (baseModel.getCode().equals("200")) {
							// The reload ends in notifyDataSetChanged, which rebuilds this row, so
							// the comment box returns to its layout state.
							handler.sendEmptyMessage(111);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
					}
				});
			}
		});
		return view;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		// Only the reference changes; the caller must call notifyDataSetChanged to redraw.
		this.model = model;
	}

	/**
	 * 根据GridView项的多少来设置布局的高度
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// A grid without an adapter is left unchanged.
		if (gridView == null) {
			return;
		}

		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Item heights are summed as if stacked in one column, with a fixed 5 px between items.
		// For example, 4 items of 50 px give 200 + 5 × 3 = 215.
		params.height = totalHeight + (5 * (adapter.getCount() - 1));
		gridView.setLayoutParams(params);
	}
}
