/*
 * Shows a breakfast menu for weekdays, lets the user pick counts and submits the picks as an
 * order. onResume fetches the menu through HappyAdapter, and the first reply with code 200 starts
 * AsyncLoadSomething, which builds five pager pages. Each page holds a GroupAdapter list and a
 * SigneAdapter list over the same menu. Plus and minus taps in those rows update the shared totals
 * in sel_item_sum and price_sum and write entries into OrderItem, keyed by the date in
 * CurrentViewerDate. Paging or the date dialog moves mYear, mMonth and mDay and rewrites the date
 * label; the pay button posts OrderItem and opens PayBreakfast with the returned order ids.
 */
package com.lorritix.happylife.breakfast;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.BreakfastList;
import com.lorritix.happylife.net.model.BreakfastOrder;
import com.lorritix.happylife.net.model.BreakfastOrderItem;
import com.lorritix.happylife.pay.PayBreakfast;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyListView;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.tab.TabEnum;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BreakfastActivity extends BaseActivity {

	/**
	 * Last menu reply with code 200; the pager pages and any district rebinding take their rows
	 * from its list.group and list.single.
	 */
	private BreakfastList breakfastList;
	private MyAdapter adapter;
	@ViewInject(R.id.list)private ListView listView;
	@ViewInject(R.id.week)private TextView week;
	private Context mContext;
	@ViewInject(R.id.top_bar_title)private TextView title;
	@ViewInject(R.id.top_bar_back)private ImageView back;
	@ViewInject(R.id.loading_rel_tip)private RelativeLayout loading_rel_tip;
	@ViewInject(R.id.mention_bar)private LinearLayout mentionBar;
	@ViewInject(R.id.tips)private TextView district;
	@ViewInject(R.id.timetips)private TextView timetips;
	@ViewInject(R.id.sel_item_sum)private TextView sel_item_sum;
	@ViewInject(R.id.price_sum)private TextView price_sum;
	@ViewInject(R.id.bt_pay)private Button pay;
	
	
	private AsyncLoadSomething mAsyncLoadSomething;
	/**
	 * False until the first 200 reply has started building the pager pages.
	 */
	private boolean mload=false;
	
	//viewpager
	@ViewInject(R.id.viewPager)private ViewPager viewPager;
	private List<View> viewList;// 把需要滑动的页卡添加到这个list中
	@ViewInject(R.id.dotViewGroup)private LinearLayout dotViewGroup;
	private ImageView[] imgtips;
	private PagerAdapter itemadapter;
	/**
	 * Chosen counts, keyed week[yyyyMMdd][item id]; the pay request sends a num and an id
	 * parameter for each entry, including entries whose count went back to 0.
	 */
	private HashMap<String, BreakfastOrderItem> OrderItem=new HashMap<String, BreakfastOrderItem>();
	/**
	 * Static so getOrder can read choices without an instance; onCreate points it at the newest
	 * activity's OrderItem.
	 */
	private static HashMap<String, BreakfastOrderItem> chosenItems=new HashMap<String, BreakfastOrderItem>();
	/**
	 * Page index before the latest swipe; onPageSelected compares the new index against it to step
	 * the date forward or back.
	 */
	private int selViewPagerIdx=0;
	private boolean isimgtipsload=false;//提示点是否加载
    /**
     * Holds Calendar.DAY_OF_WEEK as text, "1" for Sunday up to "7" for Saturday, until
     * updateDateDisplay replaces it with the Chinese day character for the label.
     */
    private String  mWay;//星期
    //时间组件
    private static final int DATE_DIALOG_ID = 1;
    private String CurrentViewerDate;//当前显示的页面日期,格式为yyyyMMdd
    private DatePickerDialog datePickerDialog;//日历
    /**
     * Shown date; mMonth is zero-based as in Calendar, so the label and CurrentViewerDate add 1 to
     * it.
     */
    private int mYear;
	private int mMonth;
	private int mDay;
    
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.breakfast_activity);
		ViewUtils.inject(this);
		mContext = this;
		// Pointing the static map at this instance's map makes getOrder report what this screen
		// collects; a later BreakfastActivity replaces that link.
		chosenItems = OrderItem;
		
		title.setText("早餐猫");
		viewPager.setOnPageChangeListener(new PageChangeListener());
		//获取当前时间	
        setDateTime();
        
        
      
	}
	
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

				@SuppressWarnings("deprecation")
				public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
					// Starts from the current time and overwrites year, month and day, so only the
					// weekday of the picked date is used.
					Calendar calNow = Calendar.getInstance(); 
		            Calendar  calSet = (Calendar) calNow.clone();  
		            calSet.set(Calendar.DATE, dayOfMonth);  
		            calSet.set(Calendar.MONTH, monthOfYear);  
		            calSet.set(Calendar.YEAR, year);  
		            mWay=calSet.get(Calendar.DAY_OF_WEEK)+"";
		            // Calendar numbers Sunday 1 and Saturday 7, so a weekend pick is refused and
		            // the shown date stays as it was.
		            if (mWay.equals("1")||mWay.equals("7")) {
		            	Toast.makeText(mContext, "只有工作日可供选择", Toast.LENGTH_SHORT).show();;
					}else {
						   mYear = year;
				            mMonth = monthOfYear;
				            mDay = dayOfMonth;
				            
				            // mWay still holds the numeric weekday here; updateDateDisplay
				            // converts it and recomputes CurrentViewerDate.
				            updateDateDisplay();
					}
	            
	            
	            
	        }
	    };
	    
	private String getDateFormat(){
    	StringBuilder sb=new StringBuilder();
    	// Zero-pads month and day after the year, so month index 2 and day 5 append "03" then
    	// "05"; the result becomes CurrentViewerDate and part of each OrderItem key.
    	sb.append(mYear).append((mMonth+1)<10?"0"+(mMonth+1):(mMonth+1)).append(mDay<10?"0"+mDay:mDay);
    	return sb.toString();
    	
    }
	/**
	 * Takes the shown date back from the calendar, which carries a day past the month's end into
	 * the next month (and day 0 back into the previous one).
	 */
	private void setDate(Calendar c) {
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The breakfasts chosen on this screen, as an order whose week lists them.
	 */
	public static BreakfastOrder getOrder() {
		BreakfastOrder order = new BreakfastOrder();
		// Copies the map values into a new list, dropping the keys; entries whose count is 0 are
		// included.
		order.setWeek(new ArrayList<BreakfastOrderItem>(chosenItems.values()));
		return order;
	}

	private void setDateTime() {
        // Seeds the shown date and weekday from today's date, with no skip past a weekend.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mWay=c.get(Calendar.DAY_OF_WEEK)+"";
        updateDateDisplay();
    }
	    /* 更新日期显示 */
	    private void updateDateDisplay() {
	        
	            // Maps only the numeric weekday strings; if mWay already holds a character, no
	            // branch matches and it is kept.
	            if ("1".equals(mWay)) {
	                mWay = "天";
	            } else if ("2".equals(mWay)) {
	                mWay = "一";
	            } else if ("3".equals(mWay)) {
	                mWay = "二";
	            } else if ("4".equals(mWay)) {
	                mWay = "三";
	            } else if ("5".equals(mWay)) {
	                mWay = "四";
	            } else if ("6".equals(mWay)) {
	                mWay = "五";
	            } else if ("7".equals(mWay)) {
	                mWay = "六";
	            }
	            
	       
	      
	         // Recomputed on every date change, so rows tapped afterwards file their counts under
	         // the date now shown.
	         CurrentViewerDate=getDateFormat();
	        week.setText(
	                new StringBuilder()
	                        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
	                        .append("月").append(
	                        		(mDay < 10) ? "0" + mDay : mDay)
	                        .append("日 星期").append(mWay));
	        
	        
	    }
 
	    /* 创建日期选择对话框 */
	    protected Dialog onCreateDialog(int id) {
	        // Only DATE_DIALOG_ID builds a dialog, and other ids return null. The picker opens on
	        // the shown date and cannot go before now; weekend days stay selectable and
	        // mDateSetListener rejects them.
	        Dialog dialog = null;
	        switch (id) {
	            case DATE_DIALOG_ID:
	                dialog = datePickerDialog = new DatePickerDialog(this, mDateSetListener, mYear,
	                        mMonth, mDay);
	                Time now = new Time();
	                now.setToNow();
	                datePickerDialog.getDatePicker().setMinDate(now.toMillis(false));
	                break;
	        }
	        return dialog;
	    }

	/**
	 * Gson target for the reply to the order POST; getCode and getInfo come from BaseModel, and
	 * orderId and order_num are passed on to PayBreakfast.
	 */
	private class BreakfastOrderBack  extends BaseModel{
	
		@SerializedName("create_time")
		@Expose
		private String create_time;
		@SerializedName("uid")
		@Expose
		private int uid;
		@SerializedName("xiaoqu_id")
		@Expose
		private int xiaoqu_id;
		@SerializedName("express")
		@Expose
		private String express;
		@SerializedName("mention")
		@Expose
		private int mention;
		@SerializedName("totalprice")
		@Expose
		private String totalprice;
		@SerializedName("order_num")
		@Expose
		private String order_num;
		@SerializedName("orderId")
		@Expose
		private String orderId;

	
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public String getExpress() {
			return express;
		}
		public void setExpress(String express) {
			this.express = express;
		}
		
		public int getMention() {
			return mention;
		}
		public void setMention(int mention) {
			this.mention = mention;
		}
		public String getOrder_num() {
			return order_num;
		}
		public void setOrder_num(String order_num) {
			this.order_num = order_num;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getTotalprice() {
			return totalprice;
		}
		public void setTotalprice(String totalprice) {
			this.totalprice = totalprice;
		}
		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public int getXiaoqu_id() {
			return xiaoqu_id;
		}
		public void setXiaoqu_id(int xiaoqu_id) {
			this.xiaoqu_id = xiaoqu_id;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetches the current week on every resume, so coming back from SelectDistrict reloads the
		// menu and the district text.
		getBreakfast(0);
	}
	
	
	private void getBreakfast(final int nextweek) {
		// A missing user sends an empty token; nextweek is 0 for the current week and 1 for the
		// retry with next week.
		HappyAdapter.getService().getBreakfastList(AppConfig.user==null?"":AppConfig.user.getUser_token(),nextweek,new Callback<BreakfastList>() {
			@Override
			public void success(BreakfastList model, Response response) {
				LogUtils.d(model.getInfo());
				
				if (model.getCode().equals("200")) {
					breakfastList=model;
					// mload makes the pager pages get built only once. Later calls, such as those
					// from onResume, refresh breakfastList and the district text; when the district
					// changed, the pages get its menu and the breakfasts chosen so far are dropped.
					if (!mload) {

						mAsyncLoadSomething = new AsyncLoadSomething(mContext);
						mAsyncLoadSomething.execute();
						mload = true;
					} else if (!district.getText().toString().equals(model.getOfficeName())) {
						for (View page : viewList) {
							((ListView) page.findViewById(R.id.list_group)).setAdapter(new GroupAdapter(mContext, model.list.group));
							((ListView) page.findViewById(R.id.list_singe)).setAdapter(new SigneAdapter(mContext, model.list.single));
						}
						OrderItem.clear();
						sel_item_sum.setText("0");
						price_sum.setText("0.00");
					}
					
					district.setText(model.getOfficeName());
				} else if (model.getCode().equals("400")) {
				
					// Code 400 shows the server's message in a dialog whose two buttons either
					// close this screen or open SelectDistrict.
					new MyDialog(mContext, "", model.getInfo(), "现在设定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(mContext, SelectDistrict.class));
						}
					}).show();

				} else if (nextweek==0&&model.getList() == null) {
					//获取下周早餐列表
					getBreakfast(1);
					
				} else {
					// Any other reply shows the server's info text, including a missing list on
					// the next-week retry.
					MyToast.showToast(BreakfastActivity.this, model.getInfo());
				}
				
			}

			@Override
			public void failure(RetrofitError error) {
				// Network or parse failures reach the user only as this generic message.
				MyToast.showToast(mContext, "服务加载失败,请检查您的网络");
				error.printStackTrace();
			}

		});
		
	}
	
	
	@OnClick({R.id.top_bar_back,R.id.tips,R.id.bt_pay,R.id.week,R.id.timetips})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.tips:
			if (AppConfig.user==null||AppConfig.user.getUser_token().equals("")) {
				MyToast.showToast(this, "请先登录");
			}else {
				startActivity(new Intent(this, SelectDistrict.class));
			}
			
			break;
		case R.id.bt_pay:
			if (AppConfig.user==null||AppConfig.user.getUser_token().equals("")) {
				MyToast.showToast(this, "请先登录");
			}else {
				// sel_item_sum counts the breakfasts chosen; map entries stay after a count goes back to 0.
				if (Integer.valueOf(sel_item_sum.getText().toString())<1) {
					MyToast.showToast(this, "请确定早餐数量");
				}else {
					// Form fields are the token plus K[num] and K[id] for each OrderItem key K; a
					// count of 2 for item 12 gives week[yyyyMMdd][12][num]=2 and
					// week[yyyyMMdd][12][id]=12.
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("token", AppConfig.user==null?"":AppConfig.user.getUser_token());
					Iterator<String> iter = OrderItem.keySet().iterator();
				    while (iter.hasNext()) {
				    	   String key=iter.next();
				    	   BreakfastOrderItem oitem=OrderItem.get(key);
				    	   System.out.println(key+"[num]="+oitem.getNum());
				    	   System.out.println(key+"[id]="+oitem.getId());
				    	   params.addBodyParameter(key+"[num]", oitem.getNum()+"");
				    	   params.addBodyParameter(key+"[id]",oitem.getId()+"");
				    }
				    
					httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.BASE_API + "/appapi/breakfast/index", params , new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							// The reply body is parsed as BreakfastOrderBack. Only code 200 goes
							// on to payment, and other codes show the server's info.
							BreakfastOrderBack back = gson.fromJson(responseInfo.result, BreakfastOrderBack.class);
							LogUtils.d(back.getInfo()+"orderNum = "+back.getOrder_num()+"orderId = "+back.getOrderId());
							if (back.getCode().equals("200")) {
								Intent intent = new Intent(BreakfastActivity.this, PayBreakfast.class);
								intent.putExtra("orderId", back.getOrderId());
								intent.putExtra("orderNum", back.getOrder_num());
								startActivity(intent);
							} else {
								MyToast.showToast(BreakfastActivity.this, back.getInfo());
							}
						}
						@Override
						public void onFailure(HttpException e, String s) {
							e.printStackTrace();
							LogUtils.d(s);
						}
					});
					
					
				}
				
				
			}
			
			
			break;
		case R.id.week:
			// Android's managed dialogs build the picker through onCreateDialog on first use and
			// reuse it after that, so its starting date is set only once.
			showDialog(DATE_DIALOG_ID);
		default:
			break;
		}
	}

	/**
	 * My breakfast orders (the tab screen of TabEnum.BREAKFAST), for a logged-in user.
	 */
	@OnClick(R.id.my_breakfast_orders)
	public void onMyOrdersClick(View v) {
		if (AppConfig.user==null||AppConfig.user.getUser_token().equals("")) {
			MyToast.showToast(this, "请先登录");
		}else {
			TabEnum.BREAKFAST.startActivity();
		}
	}
	
	
	/**
	 * Caches a combo row's views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class GroupListHolder {
	    public TextView num;
		public ImageView icon;
	    public TextView name;
	    public TextView price;
	    public ImageView plus;
	    public ImageView subs;
	}
	
	/**
	 * Same caching for single-item rows, which have no icon.
	 */
	public final class SingeListHolder {
	    public TextView num;
	    public TextView name;
	    public TextView price;
	    public ImageView plus;
	    public ImageView subs;
	}
	
	
	/**
	 * Rows for combo breakfasts with an icon. Counts live in nums by position, so each adapter
	 * instance, one per pager page, keeps its own counts.
	 */
	public class GroupAdapter extends BaseAdapter {
	     

	    private List<BreakfastList.BreakfastItem> groupdata;
	    private LayoutInflater mInflater;
	    private GroupListHolder holder = null;
	    private Context mContext;
	    private int[] nums;//每行的数量, 按位置

	    public GroupAdapter(Context context, List<BreakfastList.BreakfastItem> data) {
	        this.mContext = context;
	        this.groupdata = data;
	        this.mInflater = LayoutInflater.from(context);
	        // One counter per menu entry, all starting at 0; rebinding a page with a new adapter
	        // resets its counts.
	        nums=new int[data.size()];
	    }

	    public int getCount() {
	        return groupdata.size();
	    }

	    public BreakfastList.BreakfastItem getItem(int position) {
	        return groupdata.get(position);
	    }

	    public long getItemId(int position) {
	        return 0;
	    }


	    public View getView(final int position, View convertView, ViewGroup parent) {
	      final int itemPos=position;//保存position 不然会被变更
	        if (convertView == null) {
	        	 holder = new GroupListHolder();
	            convertView = mInflater.inflate(R.layout.breakfast_groupitemlist, null);
	            holder.icon = ((ImageView) convertView.findViewById(R.id.leftimg));
	            holder.name =((TextView) convertView.findViewById(R.id.itemname));
	            holder.price=(TextView) convertView.findViewById(R.id.item_pirce);
	            holder.plus=(ImageView) convertView.findViewById(R.id.group_item_plus);
	            holder.subs=(ImageView) convertView.findViewById(R.id.group_item_subs); 
	            holder.num=(TextView) convertView.findViewById(R.id.group_item_num); 
	            convertView.setTag(holder);
	        }else {
	            holder = (GroupListHolder) convertView.getTag();
	        }
	        // A row may be rebuilt from another position's row, so its count is set from nums.
	        final TextView numView=holder.num;
	        numView.setText(String.valueOf(nums[itemPos]));
	        final BreakfastList.BreakfastItem item=getItem(position);
	        // Icon paths from the menu are joined to AppConfig.BASE_API before loading.
	        Picasso.with(mContext).load(AppConfig.BASE_API + item.getIcon()).into(holder.icon);
	        holder.name.setText(item.getName());
	        holder.price.setText(item.getPrice()+"元");

	        // The counts are kept by position in nums and shown in the row's own count view.
	        holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds the row price, read as a float, to the number shown in price_sum and
					// reformats it with ".00" in US symbols. For example, 0.00 plus 3.5 gives
					// "3.50", and a total under 1 shows as ".50", which Float.valueOf still reads
					// on the next tap.
					int num=nums[itemPos]+1;//该行的数量
					//修改数目
					
					Float price=Float.valueOf(getItem(itemPos).getPrice());
					Float pricesum=Float.valueOf(price_sum.getText().toString())+price;
		            DecimalFormat decimalFormat=new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		            String p=decimalFormat.format(pricesum);
		            sel_item_sum.setText(getTextInt(sel_item_sum)+1+"");
		            price_sum.setText(p);
					numView.setText(String.valueOf(num));
					nums[itemPos]=num;
					
					//构造OrderItem
					BreakfastOrderItem od=new  BreakfastOrderItem();
					od.setNum(num);
					od.setweek(CurrentViewerDate);
					od.setId(Integer.valueOf(item.getId()));
					// Each tap stores a new item under week[date][id] and replaces the earlier
					// one, so the map holds the latest count; the same dish on another date is its
					// own entry.
					OrderItem.put("week"+"["+CurrentViewerDate+"]"+"["+item.getId()+"]", od);
				
				
				}
			});
	        
	        holder.subs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int num=nums[itemPos]-1;
					
					// Acts only while the row count is at least 1, so a row never shows a negative
					// count. A count that reaches 0 stays in OrderItem with num 0.
					if (num>=0) {
						//修改总额
						Float price=Float.valueOf(getItem(itemPos).getPrice());
						Float pricesum=Float.valueOf(price_sum.getText().toString())-price;
			            DecimalFormat decimalFormat=new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
			            String p=decimalFormat.format(pricesum);
			            price_sum.setText(p);
			            sel_item_sum.setText(getTextInt(sel_item_sum)-1+"");
			            
			            numView.setText(String.valueOf(num));
			            nums[itemPos]=num;
			            //OrderItem的更新
			            BreakfastOrderItem od=new  BreakfastOrderItem();
						od.setNum(num);
						od.setweek(CurrentViewerDate);
						od.setId(Integer.valueOf(item.getId()));
						OrderItem.put("week"+"["+CurrentViewerDate+"]"+"["+item.getId()+"]", od);
						
					}


				}
			});
	        
	        
	        return convertView;
	    }
	    
	    private int getTextInt(TextView t){
	    	
	    	// Expects plain integer text, as written by the tap handlers and by the reset in
	    	// getBreakfast.
	    	return Integer.valueOf(t.getText().toString());
	    	
	    }
	}
	
	/**
	 * Counts single items the same way as GroupAdapter, without an icon and with the price
	 * prefixed by ￥.
	 */
	public class SigneAdapter extends BaseAdapter {
	     

	    private List<BreakfastList.BreakfastItem> singedata;
	    private LayoutInflater mInflater;
	    private SingeListHolder holder = null;
	    private int[] nums;//每行的数量, 按位置

	    public SigneAdapter(Context context, List<BreakfastList.BreakfastItem> data) {
	      
	        this.singedata = data;
	        this.mInflater = LayoutInflater.from(context);
	        // Per-position counters, all starting at 0, private to this page's adapter.
	        nums=new int[data.size()];
	    }

	    public int getCount() {
	        return singedata.size();
	    }

	    public BreakfastList.BreakfastItem getItem(int position) {
	        return singedata.get(position);
	    }

	    public long getItemId(int position) {
	        return 0;
	    }


	    public View getView( final int position, View convertView, ViewGroup parent) {
	    	 final int itemPos=position;//保存position 不然会被变更
	        if (convertView == null) {
	        	holder=new SingeListHolder();
	        	convertView = mInflater.inflate(R.layout.breakfast_singe_itemlist, null);
	            holder.name =(TextView) convertView.findViewById(R.id.itemname);
	            holder.price =(TextView)convertView.findViewById(R.id.item_pirce);
	            holder.plus=(ImageView) convertView.findViewById(R.id.group_item_plus);
	            holder.subs=(ImageView) convertView.findViewById(R.id.group_item_subs); 
	            holder.num=(TextView) convertView.findViewById(R.id.group_item_num); 
	            
	            convertView.setTag(holder);
	        }else {
	            holder = (SingeListHolder) convertView.getTag();
	        }
	        final TextView numView=holder.num;
	        numView.setText(String.valueOf(nums[itemPos]));
	       final BreakfastList.BreakfastItem  item= getItem(position);
	        holder.name.setText(getItem(position).getName());
	        holder.price.setText("￥"+getItem(position).getPrice());
	        // Mirrors GroupAdapter's plus: the shared totals, nums, and a replaced OrderItem entry
	        // under week[date][id].
	        holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int num=nums[itemPos]+1;
					
					//修改数目
					Float price=Float.valueOf(getItem(itemPos).getPrice());
					Float pricesum=Float.valueOf(price_sum.getText().toString())+price;
		            DecimalFormat decimalFormat=new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		            String p=decimalFormat.format(pricesum);
		            sel_item_sum.setText(getTextInt(sel_item_sum)+1+"");
		            price_sum.setText(p);
					numView.setText(String.valueOf(num));
					nums[itemPos]=num;
					
					//构造OrderItem
					BreakfastOrderItem od=new  BreakfastOrderItem();
					od.setNum(num);
					od.setweek(CurrentViewerDate);
					od.setId(Integer.valueOf(item.getId()));
					OrderItem.put("week"+"["+CurrentViewerDate+"]"+"["+item.getId()+"]", od);
				
				
				
				}
			});
	        
	        holder.subs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int num=nums[itemPos]-1;
					// Does nothing once the row's count is 0.
					if (num>=0) {
						//修改总额
						Float price=Float.valueOf(getItem(itemPos).getPrice());
						Float pricesum=Float.valueOf(price_sum.getText().toString())-price;
			            DecimalFormat decimalFormat=new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
			            String p=decimalFormat.format(pricesum);
			            price_sum.setText(p);
			            sel_item_sum.setText(getTextInt(sel_item_sum)-1+"");
			            numView.setText(String.valueOf(num));
			            nums[itemPos]=num;
			            
			            //OrderItem的更新
			            BreakfastOrderItem od=new  BreakfastOrderItem();
						od.setNum(num);
						od.setweek(CurrentViewerDate);
						od.setId(Integer.valueOf(item.getId()));
						OrderItem.put("week"+"["+CurrentViewerDate+"]"+"["+item.getId()+"]", od);
						
					}
				}
			});
	        
	        return convertView;
	    }
	    
	    private int getTextInt(TextView t){
	    	
	    	return Integer.valueOf(t.getText().toString());
	    	
	    }
	}
	
	//选项卡适配器
	public class ItemsAdapter extends PagerAdapter {
		
		
		@Override
		public int getCount() {
			
			// Fixed at five pages to match the five views AsyncLoadSomething puts in viewList,
			// which must be filled before this adapter is set.
			return 5;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			container.removeView(viewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the stored views from viewList, not new inflations, so their row counts
			// survive being removed and added again.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
	
	/**
	 * Builds the five pages after a 2 second pause and hands them to the pager; it reads
	 * breakfastList, so it is started only after a 200 reply.
	 */
	private class AsyncLoadSomething extends AsyncTask<Void, Void, List<View>> {
		private Context mContext;

		public AsyncLoadSomething(Context mContext) {
			this.mContext = mContext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// A new viewList for each run; the pager and the district rebinding in getBreakfast
			// both read it.
			viewList = new ArrayList<View>();
		}

		protected List<View> doInBackground(Void... params) {
			
			try {
				Thread.sleep(2000);// 延时加载
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			//生成5天记录的viewpager
			if (!isimgtipsload) {
				imgtips = new ImageView[5];
			}

			for (int i = 0; i < 5; i++) {
				
				View ListLayout = LayoutInflater.from(mContext).inflate(R.layout.breakfast_viewpager, null);
				final ListView listView = (ListView) ListLayout.findViewById(R.id.list_group);
				listView.setAdapter(new GroupAdapter(mContext, breakfastList.list.group));
				final ListView listViewSigne = (ListView) ListLayout.findViewById(R.id.list_singe);
				listViewSigne.setAdapter(new SigneAdapter(mContext, breakfastList.list.single));
				viewList.add(ListLayout);
				
				//提示点
				if (!isimgtipsload) {
					ImageView imageView = new ImageView(mContext);
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(20, 20));
					imgtips[i] = imageView;
					if (i == 0) {
						imgtips[i].setBackgroundResource(R.drawable.widget_circle_shape_check);
					} else {
						imgtips[i].setBackgroundResource(R.drawable.widget_circle_shape_dark);
					}
				}
				

			}

			return viewList;
		}

		protected void onPostExecute(List<View> titles) {
			super.onPostExecute(titles);
			// Hides the loading tip once the pages exist, then sets the pager adapter, which reads
			// viewList.
			loading_rel_tip.setVisibility(View.GONE);// 干掉加载控件
			itemadapter = new ItemsAdapter();
			
			viewPager.setAdapter(itemadapter);
			
			//提示点
			for (int i = 0; i < 5; i++) {
				LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 15;
				if (dotViewGroup != null) {
					dotViewGroup.addView(imgtips[i], layoutParams);
				}
			}

		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
	   

	   

		@Override
	    public void onPageScrollStateChanged(int arg0) {
	    }

	    @Override
	    public void onPageScrolled(int pageidx, float arg1, int arg2) {
	        
	    	
	    }

		@Override
		public void onPageSelected(int pageidx) {
			// Starts from the current time and then overwrites year, month and day, so only the
			// shown date matters.
			Calendar calNow = Calendar.getInstance(); 
			Boolean isAdd=true;
			 // A swipe to a higher index steps one day forward and a lower index one day back;
			 // Calendar's lenient set carries a day past the month's end into the next month.
			 if (selViewPagerIdx<pageidx) {
				  mDay=mDay+1;
				
			}
			 if (selViewPagerIdx>pageidx) {
				  mDay=mDay-1;
				 isAdd=false;
			    
			}
			
			    calNow.set(Calendar.YEAR, mYear);  
	            calNow.set(Calendar.MONTH, mMonth);  
	            calNow.set(Calendar.DATE, mDay);  
			 
             mWay=calNow.get(Calendar.DAY_OF_WEEK)+"";//判断pagerview跳转后是不是周末
             // Normalizes mDay before the weekend shifts, so stepping forward from day 31 of a
             // 31-day month continues from day 1 of the next.
             setDate(calNow);
             
             // Sunday: forward adds 1 to reach Monday, back subtracts 2 to reach Friday. From
             // Monday the 8th, one page back gives Sunday the 7th and then Friday the 5th.
             if (mWay.equals("1")) {
				if (isAdd) {
					mDay=mDay+1;
				}else {
					mDay=mDay-2;
				}
				 calNow.set(Calendar.DATE, mDay);  
	             mWay=calNow.get(Calendar.DAY_OF_WEEK)+"";
			 }
			 
             // Saturday: forward adds 2 to reach Monday, back subtracts 1 to reach Friday. From
             // Friday the 5th, one page forward gives Saturday the 6th and then Monday the 8th.
             if (mWay.equals("7")) {
            	if (isAdd) {
					mDay=mDay+2;
				}else {
					mDay=mDay-1;
				}
				 calNow.set(Calendar.DATE, mDay);  
	             mWay=calNow.get(Calendar.DAY_OF_WEEK)+"";
			 }
        
			
			// Takes the weekday-adjusted date back into mYear, mMonth and mDay; mWay is numeric
			// again, so updateDateDisplay relabels it and recomputes CurrentViewerDate.
			setDate(calNow);
			updateDateDisplay();
			 // Marks only the dot of the selected page as checked.
			 for (int i = 0; i < imgtips.length; i++) {
				if (i == pageidx) {
					imgtips[i].setBackgroundResource(R.drawable.widget_circle_shape_check);
				} else {
					imgtips[i].setBackgroundResource(R.drawable.widget_circle_shape_dark);
				}
			}
			selViewPagerIdx=pageidx;//为日期处理用
		}
	}
	
	
	/**
	 * getCount returns 0, so a list bound to this adapter asks for no rows; getView inflates
	 * breakfase_item and looks up its views without filling them.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;

		private BreakfastList model;

		public MyAdapter(Context context, BreakfastList model) {
			super();
			this.context = context;
			this.model = model;
		}

		
		public int getCount() {
			return 0;
		}

		
		public Objects getItem(int position) {
			return null;
		}

	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.breakfase_item, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.text1);
			MyListView myListView = (MyListView) view.findViewById(R.id.list);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);

			return view;
		}

	}
	
	
	
}
