/*
 * An activity that lists the signed-in user's own articles from the myArticel service, paged like
 * the friends feed. onStart rebuilds the content and loads page 1, a pull down reloads page 1
 * after one second, and a pull up fetches the next page and appends it. xUtils ViewUtils.inject in
 * onCreate fills the @ViewInject fields and binds the @OnClick method, so neither works before
 * that call. The back button finishes the activity, and the add button opens NewArticel. Like and
 * comment results from HappyCircleAdapter reach the handler, which refetches every loaded page.
 */
package com.lorritix.happylife.happycircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的文章
 *
 */
public class MyArticel extends Activity implements XScrollView.IXScrollViewListener, AbsListView.OnScrollListener {
	/**
	 * Null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.top_bar_title)
	private TextView title;
	
	@ViewInject(R.id.add_article)
	private ImageView add_article;
	
	@ViewInject(R.id.my_scroll_view)
	private XScrollView xScrollView;
	/**
	 * Number of the last page requested; raised by onLoadMore, set back to 1 by onRefresh and
	 * initScrollView.
	 */
	private int page=1;
	private CircleImageView profile;
	//  要显示的ListView
	private MyListView listView;
	private TextView tvName;
	private HappyCircleAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_articel);
		// Must follow setContentView, since the injected views are found in the content view.
		ViewUtils.inject(this);
		title.setText("我的相册");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every onStart, so returning from NewArticel refetches from the first page.
		LinearLayout linearLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.happy_circle_content, null, false);
		profile= (CircleImageView) linearLayout.findViewById(R.id.img_avatar);
		listView= (MyListView) linearLayout.findViewById(R.id.list);
		tvName= (TextView) linearLayout.findViewById(R.id.name);
		// Replaces the content from any earlier onStart.
		xScrollView.setContentView(linearLayout);
		initScrollView();
		
	}
	private void initScrollView() {
		xScrollView.setPullRefreshEnable(true);// 允许下拉
		// Pull-up is enabled only after a first page of more than 5 items.
		xScrollView.setPullLoadEnable(false);
		xScrollView.setAutoLoadEnable(false);
		xScrollView.setRefreshTime(getTime());
		xScrollView.setIXScrollViewListener(this);
		xScrollView.setOnScrollListener(this);
		page=1;
		getData(false);
	}
	
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
	/**
	 * One method serves both ids; any id other than back counts as the add button.
	 */
	@OnClick({R.id.top_bar_back, R.id.add_article})
	private void onClick(View view){
		if(view.getId()==R.id.top_bar_back){
			finish();
		}else{
			startActivity(new Intent(this, NewArticel.class));
		}
			
	}

	/**
	 * Any message reloads every page loaded so far, whatever msg.what is, and puts each reloaded
	 * item in place of the shown one with the same id. Runnables from postDelayed run directly and
	 * skip this.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// With page = 2, pages 1 and 2 are requested again, and each response is applied when
			// it arrives.
			for (int p = 1; p <= page; p++) {
				HappyAdapter.getService().myArticel(AppConfig.user.getUser_token(), p, new retrofit.Callback<Model>() {

					@Override
					public void success(Model model, Response response) {
						if(model.getCode().equals("200")&&model.getList()!=null){
							// Skipped until getData has set an adapter.
							if(listView!=null&&adapter!=null){
								adapter.getModel().replace(model.getList());
								adapter.notifyDataSetChanged();
							}
						}else{
							LogUtils.d(model.getInfo());
						}
					}
			
					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
					}
				});
			}
		}
	};
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {// 当为下拉刷新时会被回调

		page = 1;// 重置页数

		// After one second the indicators stop and page 1 is loaded into a new adapter, without
		// going through handleMessage.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				xScrollView.setRefreshTime(getTime());
				getData(false);
			}
		}, 1 * 1000);
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Raised at once; a failed fetch takes it back.
		page++;// 页数+1
		// getData(true) sends the page value raised above.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				xScrollView.stopLoadMore();
				xScrollView.stopRefresh();
				xScrollView.setRefreshTime(getTime());
				getData(true);
			}
		}, 1 * 1000);
	}
	
	
	private void getData(final boolean isLoadMore) {
		// Without a user or with an empty token, a toast is shown and no request is sent.
		if (AppConfig.user==null||AppConfig.user.getUser_token().equals("")) {
			MyToast.showToast(this, "请先登录");
			return;
		}
		// page is read at call time and sent as the page to fetch.
		HappyAdapter.getService().myArticel(AppConfig.user.getUser_token(), page, new Callback<Model>() {
			@Override
			public void success(Model model, Response response) {
				if(model.getCode().equals("200")&&model.getList()!=null){
					LogUtils.d("获取成功："+model.getCount()+"\t页："+page);
					// If no adapter exists yet, a load-more result takes the else branch and
					// becomes the whole list.
					if(isLoadMore&&adapter!=null){
						for(Model.Item item:model.getList()){
							adapter.getModel().getList().add(item);
						}
						adapter.notifyDataSetChanged();
						} else {
							// The handler field is passed, so the adapter's like and comment results
							// trigger a reload.
							adapter=new HappyCircleAdapter(MyArticel.this,model, handler);
							listView.setAdapter(adapter);
							// For example, 6 items turn pull-up on and 5 leave it off.
							if(model.getList().size()>5){
								xScrollView.setPullLoadEnable(true);
							}
							
							// The scroll to the top runs in a later message on this thread's
							// looper, after this callback returns.
							new Handler().post(new Runnable() {
								
								@Override
								public void run() {
									xScrollView.scrollTo(0, 0);
								}
							});
						}
				}else{
					LogUtils.d(model.getInfo());
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				error.printStackTrace();
				if(isLoadMore){
					// Undoes the onLoadMore increment, so the next pull-up asks for the same page
					// again.
					page--;
				}
				MyToast.showToast(MyArticel.this, "服务加载失败,请检查您的网络");
			}
		});
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
     * 根据ListView项的多少来设置布局的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
            // A null list or a list without an adapter is left unchanged.
            if (listView == null) {
                    return;
            }
            // 获取ListView对应的Adapter
            ListAdapter adapter = listView.getAdapter();
             if (adapter == null) {
                    return;
            }
             int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                    // adapter.getCount()返回数据项的数目
                    View listItem = adapter.getView(i, null, listView);
                    // 计算子项View 的宽高
                    listItem.measure(0, 0);
                    // 统计所有子项的总高度
                    totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, 4 rows of 80 px with a 1 px divider give 320 + 1 × 3 = 323.
            params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
    }
}
