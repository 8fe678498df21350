/*
 * Shows the logged-in user's orders page by page, grouped under day headings. onCreate either
 * starts Login and waits for onActivityResult, or goes straight to newViewInit, which sets 25 rows
 * per page and calls init for the first page. Each request runs through Asyn on a new thread. Its
 * handler copies the paging numbers from the response's addits into pageInfo and stores the
 * response in res, and showView then renders the groups that getData builds from res. A load-more
 * footer lets loadMore_onclick fetch the next page and append it. Each item carries its trade
 * number as a tag, which items_onclick passes to OrderInfo.
 */
package com.talvafen;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;

public class OrderQuery extends ActivityBase {

	LinearLayout queryLayout = null;
	ProgressDialog pDialog;
	/**
	 * Rows grouped by the first ten characters of their create time. Insertion order is kept, and
	 * only getData rebuilds it.
	 */
	LinkedHashMap<String, List<TList>> dataMap = null;
	private PageInfo pageInfo;
	/**
	 * Last successful response. getData reads its rows, so it must be set before showView runs.
	 */
	private TResponse res;
	/**
	 * Status text colours: green for success, red for failure, gray for any other status.
	 */
	ColorStateList green;
	ColorStateList gray;
	ColorStateList red;
	
	
	void newViewInit() {
		pDialog=loading("正在查询记录,请稍候...");// 显示等待的对话框
		green=this.getBaseContext().getResources().getColorStateList(R.color.green);
		gray=this.getBaseContext().getResources().getColorStateList(R.color.gray);
		red=this.getBaseContext().getResources().getColorStateList(R.color.red);
		
		// pageNo starts at 0, and each successful response overwrites it with the server's page
		// number.
		pageInfo = new PageInfo();
		pageInfo.pageNo = 0;
		pageInfo.pageSize = 25;
		init();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_query);
		
		queryLayout = (LinearLayout) findViewById(R.id.vMain);
		TextView lbl = (TextView) findViewById(R.id.TitleLable);
		lbl.setText("我的订单");
		
		KhkApplication app = KhkApplication.getInstance();
		// A passportId of "0" counts as not logged in. Request code 1 is the one onActivityResult
		// matches.
		if(app.passportId.equals("0")) {
			Toast.makeText(getApplicationContext(), "需要先登录才能使用此功能", Toast.LENGTH_LONG).show();
			// 登录成功后在onActivityResult中继续初始化
			startActivityForResult(new Intent(this, Login.class), 1);
		}else {
			newViewInit();
		}
		
	}

	/**
	 * 启动交互请求，获取交易记录数据
	 */
	private void init() {
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon1");
		treq.setFunc("getOrderItemlist");
		treq.getParams().addByName("pageNo", String.valueOf(pageInfo.pageNo))
							.addByName("pageSize", String.valueOf(pageInfo.pageSize));
		AsynHandler mHandler = new AsynHandler() {
			@Override
			public void result(TResponse resp) {
				unLoading(pDialog);
				// Code "0" means success. The paging values go through Integer.parseInt, so a
				// missing or non-numeric value throws NumberFormatException.
				if (resp.getCode().equals("0")) {
					pageInfo.pageNo = Integer.parseInt(resp.getAddits().getValueByName("pageNo"));
					pageInfo.totalPage = Integer.parseInt(resp.getAddits().getValueByName("totalPage"));
					pageInfo.totalRecords = Integer.parseInt(resp.getAddits().getValueByName("totalRecords"));
					res = resp;
					// A response with zero rows gets the error panel and its refresh button
					// instead of an empty list.
					if(resp.getCount()==0){
						showErr("未查询到订单信息");
					}else{
						showView(false);
					}
					
				} else {
					showErr(resp.getMsg());
				}
			}
		};
		new Thread(new Asyn(mHandler, treq)).start();
	}

	/**
	 * Replaces everything in queryLayout with a centred message and a refresh button, keeping
	 * queryLayout's top padding. Refresh reruns init with the current pageInfo.
	 */
	private void showErr(String msg) {
		TextView text = new TextView(this);
		text.setTextColor(getResources().getColor(R.color.bfz80h));
		text.setText(msg);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		Button textBtn = new Button(this);
		textBtn.setText("刷新");
		textBtn.setTextColor(getResources().getColor(R.color.blue));
		textBtn.setBackgroundResource(0);
		LinearLayout.LayoutParams style = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout errLayout = new LinearLayout(this);
		errLayout.setLayoutParams(style);
		errLayout.setPadding(0, queryLayout.getPaddingTop(), 0, 0);
		errLayout.setGravity(Gravity.CENTER);
		errLayout.setOrientation(LinearLayout.VERTICAL);
		errLayout.addView(text);
		errLayout.addView(textBtn);
		queryLayout.removeAllViews();
		queryLayout.addView(errLayout);
		
		textBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				init();
			}
		});
	}

	/**
	 * 视图显示
	 */
	private void showView(boolean refresh) {
		// A first load clears the list. A load-more refresh keeps the earlier groups and the
		// hidden loading row, and appends the new groups below them.
		if(!refresh){
			queryLayout.removeAllViews();
		}
		// 得到分组后的记录，并遍历进行显示
		HashMap<String, List<TList>> data = getData(refresh);
		Iterator<Map.Entry<String, List<TList>>> iter = data.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<TList>> entry = iter.next();
			String key = entry.getKey();
			List<TList> val = entry.getValue();
			// 创建每个订单列表视图
			LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.order_listview, null);
			// 创建主标题的视图
			LinearLayout titleLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.order_listview_title, null);
			// The key is a ten-character date prefix. Characters 5–6 become the month and 8–9 the
			// day, which fits a yyyy-MM-dd prefix.
			String month = key.substring(5, 7);
			String day = key.substring(8, 10);
			// 填充主标题
			TextView monthText = (TextView) titleLayout.getChildAt(0);
			monthText.setText(month + "月");
			TextView dayText = (TextView) titleLayout.getChildAt(1);
			dayText.setText(day + "日");
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
			lp1.bottomMargin = 15;
			mainLayout.addView(titleLayout, lp1);
			// 创建每个列表项视图
			for (int i = 0; i < val.size(); i++) {
				LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.order_listview_item, null);
				TList dataList = val.get(i);
				// Fields are read by fixed column position. The trade number becomes the tag on
				// the item's first child, which items_onclick reads.
				String tradeNo = dataList.getVValue(15);
				String time = dataList.getVValue(7);
				String desc = dataList.getVValue(10);
				String comp = dataList.getVValue(17);
				String money = dataList.getVValue(9);
			
				itemLayout.getChildAt(0).setTag(tradeNo);
				TextView timeText = (TextView) itemLayout.findViewById(R.id.order_time);
				// Keeps characters 11 to 15, which are the hours and minutes when the time has the
				// form yyyy-MM-dd HH:mm:ss.
				timeText.setText(time.substring(11, 16));
				TextView descText = (TextView) itemLayout.findViewById(R.id.order_desc);
				descText.setText(desc+"["+money+"]元");

				TextView compText = (TextView) itemLayout.findViewById(R.id.order_comp);
				// Status "2" shows success in green and "1" shows failure in red. Any other value,
				// including an empty one, shows cancelled in gray.
				if(comp.equals("2")){
					compText.setText("成功");
					compText.setTextColor(green);
				}
				else if(comp.equals("1")){
					compText.setText("失败");
					compText.setTextColor(red);
				}
				else{
					compText.setText("取消");
					compText.setTextColor(gray);
				}
				
			mainLayout.addView(itemLayout);
		}
		queryLayout.addView(mainLayout);
	}
	// The footer goes after all groups while pages remain. For example, pageNo 1 of totalPage 3
	// gets a footer, while pageNo 3 of 3 gets none.
	if (pageInfo.totalPage > pageInfo.pageNo) {
		setLoadMore();
	}
	}

	/**
	 * 定义加载更多的点击事件
	 * @param v
	 */
	public void loadMore_onclick(View v) {
		v.setVisibility(View.GONE);// 先隐藏加载更多视图，主要是为了避免快速点击两次
		// 加载更多后，如果当前的页数少于总页数，则当前页数+1;
		if (pageInfo.pageNo < pageInfo.totalPage) {
			pageInfo.pageNo++;
		}
		
		// The loading row goes at the bottom and is hidden, not removed, once the page arrives. On
		// failure it is hidden too, the page number goes back and the footer is offered again.
		LinearLayout loadPageLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.loading_page, null);
		ImageView loadImageView = (ImageView) loadPageLayout.findViewById(R.id.order_loadingImageView);
		TextView loadingmesText=(TextView) loadPageLayout.findViewById(R.id.id_order_loadingmsg);
		loadingmesText.setText("加载中..");
		AnimationDrawable animationDrawable = (AnimationDrawable) loadImageView.getBackground();
		LinearLayout.LayoutParams loadStyle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		queryLayout.addView(loadPageLayout, loadStyle);
		animationDrawable.start();
		
		TRequest treq = new TRequest();
		treq.setCateg("jobCommon1");
		treq.setFunc("getOrderItemlist");
		treq.getParams().addByName("pageNo", String.valueOf(pageInfo.pageNo))
							.addByName("pageSize", String.valueOf(pageInfo.pageSize));
		AsynHandler mHandler = new AsynHandler() {
			@Override
			public void result(TResponse resp) {
				// On success the server's page number replaces the local one. The loading row is
				// hidden before showView(true) appends the new page and, if pages remain, a new
				// footer.
				if (resp.getCode().equals("0")) {
					pageInfo.pageNo = Integer.parseInt(resp.getAddits().getValueByName("pageNo"));
					pageInfo.totalPage = Integer.parseInt(resp.getAddits().getValueByName("totalPage"));
					pageInfo.totalRecords = Integer.parseInt(resp.getAddits().getValueByName("totalRecords"));
					res = resp;
					// 当数据加载完毕后，将加载中的视图直接隐藏
					loadPageLayout.setVisibility(View.GONE);
					showView(true);
				} else {
					loadPageLayout.setVisibility(View.GONE);
					pageInfo.pageNo--;
					setLoadMore();
					showToast(resp.getMsg());
				}
			}
		};
		new Thread(new Asyn(mHandler, treq)).start();
	}

	/**
	 * 列表项的点击事件
	 * 
	 * @param v
	 */
	public void items_onclick(View v){
		// Items with a null or empty tag do nothing. Otherwise the trade number goes to OrderInfo
		// under the key "tradeNo".
		String id=(String) v.getTag();
		if(id!=null&&!"".equals(id)){
			Bundle bundle=new Bundle();
			bundle.putString("tradeNo", id);
			showActivity(OrderInfo.class,bundle);
		}
		
	}


	/**
	 * 当显示加载更多时，完成此项的添加
	 */
	public void setLoadMore() {
		// Each call appends a new footer at the bottom of queryLayout. loadMore_onclick hides it
		// when tapped.
		LinearLayout loadPageLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.load_more, null);
		LinearLayout.LayoutParams loadStyle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		queryLayout.addView(loadPageLayout, loadStyle);
	}

	/**
	 * 对数据进行分组
	 * 
	 * @return 返回LinkedHashMap 将数据按时间分组
	 * @param refresh
	 *            是否刷新
	 */
	private LinkedHashMap<String, List<TList>> getData(boolean refresh) {
		// 刷新或首次调用时，按创建日期对当前返回的数据重新分组
		// 否则直接返回已分组的数据
		if (refresh || dataMap == null) {
			// Only the first call or a refresh regroups, and the grouping uses only the rows in
			// the current res. Rows with a null or empty create time are skipped. Groups follow
			// the order in which each date first appears: rows with prefixes A, B, A give group A
			// with two rows, then B with one.
			dataMap = new LinkedHashMap<String, List<TList>>();
			for (int i = 0; i < res.getCount(); i++) {
				String time = res.getDataValueByFieldValue(i, "FD_ORDER_ITEM_CREATETIME");
				if (time == null || "".equals(time)) {
					continue;
				}
				time = time.substring(0, 10);
				if (dataMap.containsKey(time)) {
					List<TList> list = dataMap.get(time);
					list.add(res.getDataRow(i));
				} else {
					List<TList> list = new ArrayList<TList>();
					list.add(res.getDataRow(i));
					dataMap.put(time, list);
				}
			}
		}
		// Without refresh, a map built earlier is returned unchanged.
		return dataMap;
	}

	/**
	 * 关于触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If login is cancelled, nothing is loaded.
		if (resultCode == RESULT_OK && requestCode == 1) {
			newViewInit();
		}
	}
}
