/*
 * Shows the details of one order named by the tradeNo extra, and finishes at once when that extra
 * is null or empty. onCreate binds the views in init and calls query, which puts a querying
 * placeholder in every text field and sends getOrderlist through Asyn; the callback then requests
 * getOrderItemlist for the same tradeNo. Only when both responses answer code "0" does showLayout
 * fill the screen from row 0 of each. Otherwise the fields read 查询失败 and the server message is
 * toasted. showLayout also writes a type|number|0 tag on the first child of the bottom row, which
 * againBuy reads back from the clicked view to open RechargeAct.
 */
package com.talvafen;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvafen.view.RechargeAct;

import java.util.ArrayList;
import java.util.List;

import khk.common.TRequest;
import khk.common.TResponse;

public class OrderInfo extends ActivityBase {
	private TResponse orderResp;			//订单主表
	private TResponse orderItemResp;		//订单从表
	private ImageView orderImg;				//订单产品图标
	private TextView orderDescInfo;			//订单标题内容
	private TextView orderState;			//订单状态
	private TextView orderNum;				//订单流水
	private TextView orderDesc;				//订单描述
	private TextView orderMoney2;			//订单金额
	private TextView orderType;				//订单支付类型
	private TextView orderMoney1;			//订单充值金额
	private TextView orderMoneyLabel;       //订单金额标题
	private TextView orderChanel;			//订单支付渠道
	private TextView orderTime;				//订单时间
	private TextView orderCount;			//订单数量
	private TextView orderPayState;			//订单支付状态
	private TextView orderCompTime;			//订单完成时间
	
	private ColorStateList green;
	private ColorStateList red;
	private ColorStateList gray;

	/**
	 * Holds every text field except orderMoneyLabel, in init order, so setText can overwrite them
	 * all with one status line.
	 */
	private List<TextView> textList;		
	private String tradeNo;					//订单交易流水
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_info);
		Intent intent = getIntent();
		TextView activityTitle = (TextView) findViewById(R.id.TitleLable);
		
		tradeNo = intent.getExtras().getString("tradeNo");
		activityTitle.setText("订单明细信息");
		// Returning here skips init and query, so no request is ever sent without a trade number.
		if (tradeNo == null || "".equals(tradeNo)) {
			showToast("订单流水号获得失败");
			finish();
			return;
		}
		
		init();
		query();
		
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		// Loaded once and reused by showLayout for the status and payment colors.
		green = getBaseContext().getResources().getColorStateList(R.color.green);
		gray = getBaseContext().getResources().getColorStateList(R.color.gray);
		red = getBaseContext().getResources().getColorStateList(R.color.red);
		
		orderState = (TextView)this.findViewById(R.id.orderInfo_state);
		orderNum = (TextView)this.findViewById(R.id.orderInfo_tradeNo);
		orderDesc = (TextView)this.findViewById(R.id.orderInfo_desc);
		orderDescInfo = (TextView)this.findViewById(R.id.orderInfo_descInfo);
		orderImg = (ImageView)this.findViewById(R.id.orderInfo_img);
		orderMoney2 = (TextView)this.findViewById(R.id.orderInfo_je);
		orderType = (TextView)this.findViewById(R.id.orderInfo_lx);
		orderMoney1 = (TextView)this.findViewById(R.id.orderInfo_money);
		orderChanel = (TextView)this.findViewById(R.id.orderInfo_qd);
		orderTime = (TextView)this.findViewById(R.id.orderInfo_sj);
		orderCount = (TextView)this.findViewById(R.id.orderInfo_sl);
		orderPayState = (TextView)this.findViewById(R.id.orderInfo_zfzt);
		orderCompTime = (TextView)this.findViewById(R.id.orderInfo_wcsj);
		orderMoneyLabel = (TextView)this.findViewById(R.id.orderInfo_je_label);

		textList = new ArrayList<TextView>();
		textList.add(orderState);
		textList.add(orderNum);
		textList.add(orderDesc);
		textList.add(orderDescInfo);
		textList.add(orderMoney2);
		textList.add(orderType);
		textList.add(orderMoney1);
		textList.add(orderChanel);
		textList.add(orderTime);
		textList.add(orderCount);
		textList.add(orderPayState);
		textList.add(orderCompTime);
	}
	
	/**
	 * 给所有的textView绑定文本
	 */
	private void setText(String text){
		for(TextView tv : textList){
			tv.setText(text);
		}
	}

	/**
	 * 发送查询请求
	 */
	private void query() {
		try {
			TRequest treq = new TRequest();
			// pageSize 1 with the trade number asks for a single row, and showLayout reads only
			// row 0 of each response.
			treq.setCateg("jobCommon1").setFunc("getOrderlist").getParams()
					.addByName("pageNo", "1").addByName("pageSize", "1")
					.addByName("tradeNo", tradeNo);
			setText("正在查询...");
			// The handler receives the getOrderlist response. The item request inside it goes
			// straight through KhkAjax, and showLayout runs only when both codes are "0".
			AsynHandler mh = new AsynHandler() {
				@Override
				public void result(TResponse resp) throws Exception {
					if (!resp.getCode().equals("0")) {
						OrderInfo.this.setText("查询失败");
						OrderInfo.this.showToast(resp.getMsg());
					} else {
						// Stored in a field because showLayout reads both responses from fields,
						// not from parameters.
						orderResp = resp;
						
						TRequest treq = new TRequest();
						treq.setCateg("jobCommon1").setFunc("getOrderItemlist")
						.getParams().addByName("pageNo", "1")
						.addByName("pageSize", "1")
						.addByName("tradeNo", tradeNo);
						orderItemResp = new KhkAjax(treq).send();
						if (!orderItemResp.getCode().equals("0")) {
							OrderInfo.this.setText("查询失败");
							OrderInfo.this.showToast(orderItemResp.getMsg());
						}else{
							showLayout();
						}

					}
				}
			};
			getThread(new Asyn(mh, treq)).start();
		} catch (Exception e) {
			// An exception raised while building or starting the request is only printed, leaving
			// the querying placeholder on screen.
			System.out.println(e.getMessage());
		}
	}
	private void showLayout() throws Exception{
		final ScrollView sView = (ScrollView)findViewById(R.id.order_info_infoContent);
		// A touch dismisses and clears any open popupWindow; returning false lets the ScrollView
		// still scroll.
		sView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (popupWindow != null && popupWindow.isShowing()) {
					 popupWindow.dismiss();
			        popupWindow = null;
				 }
			        return false;
			}
		});
		String orderStateText;

		boolean isShowErrMsg =false;
		orderStateText = orderResp.getDataValueByFieldValue(0, "FI_ORDER_FLAG");
		
		// Flags 1 and 3 are colored red and gray and also set isShowErrMsg, while flag 2 is green.
		// Any other flag leaves the querying placeholder in orderState.
		if (orderStateText.equals("1")) {
			orderStateText = "未完成";
			orderState.setTextColor(red);

			orderState.setText(orderStateText);
			isShowErrMsg = true;
		} else if (orderStateText.equals("2")) {
			orderStateText = "已完成";
			orderState.setTextColor(green);

			orderState.setText(orderStateText);
		} else if (orderStateText.equals("3")) {
			orderStateText = "已取消";
			orderState.setTextColor(gray);
			orderState.setText(orderStateText);
			isShowErrMsg = true;
		}
		
		if(isShowErrMsg){
			View errMsg = findViewById(R.id.order_info_errmsg);
			TextView errMsgText = (TextView)errMsg.findViewById(R.id.order_info_errmsg_content);
			
			String orderErrMsg = orderResp.getDataValueByFieldValue(0, "FS_ORDER_ERRMSG");
			//如果为""则调用http 获取
			
			String logSysId = orderItemResp.getDataValueByFieldValue(0, "FI_LOG_SYS_ID");
			
			// With no stored error text, the message is fetched by getLogSysResponseMsg using
			// FI_LOG_SYS_ID from the item row, and is read from the responseMsg addit.
			if(orderErrMsg == null || orderErrMsg.trim().equals("")){
				TRequest treq = new TRequest();
				treq.setCateg("jobCommon1").setFunc("getLogSysResponseMsg").getParams()
				.addByName("pageNo", "1").addByName("pageSize", "1").addByName("logSysId", logSysId);
				
				TResponse resp = new KhkAjax(treq).send();
				orderErrMsg = resp.getAddits().getValueByName("responseMsg");
			}

			// The box is made visible only when one of the two sources gave a non-empty message.
			if(!(orderErrMsg == null || "".equals(orderErrMsg))){
				errMsgText.setText(orderErrMsg);
				errMsg.setVisibility(View.VISIBLE);
			}
		}
		String orderPayStateText;
		String orderCompTimeText;
		orderPayStateText = orderResp.getDataValueByFieldValue(0, "FI_ORDER_PAY_STATE");
		orderCompTimeText = orderResp.getDataValueByFieldValue(0, "FD_ORDER_COMPLETETIME");
		// Pay state 1 swaps the completion time for a red failure notice; any other state shows
		// FD_ORDER_COMPLETETIME as given.
		if (orderPayStateText.equals("1")) {
			orderCompTime.setText("该笔订单已经失败");
			orderCompTime.setTextColor(red);
		} else {
			orderCompTime.setText(orderCompTimeText);
		}
		// Pay states other than 1 and 2 keep the querying placeholder in orderPayState.
		if (orderPayStateText.equals("1")) {
			orderPayStateText = "未支付";
			orderPayState.setText(orderPayStateText);
			orderPayState.setTextColor(red);
		} else if (orderPayStateText.equals("2")) {
			orderPayStateText = "已支付";

			orderPayState.setText(orderPayStateText);
			orderPayState.setTextColor(green);
		}

		String orderNumText = orderResp.getDataValueByFieldValue(0, "FS_ORDER_TRADE_NO");
		orderNum.setText(orderNumText);

		String orderDescText = orderResp.getDataValueByFieldValue(0, "FS_ORDER_DESC");
		orderDesc.setText(orderDescText);

		String orderDescInfoText = orderItemResp.getDataValueByFieldValue(0, "FS_ORDER_ITEM_DESC");
		orderDescInfo.setText(orderDescInfoText);

		String productName = orderItemResp.getDataValueByFieldValue(0, "FI_CUSTOMER_PRODUCT_ID");
		
		String number = "";
		int imgId = 0;
		
		// Keywords are tried in a fixed order, so a description matching several of them takes the
		// first branch; the sixth case tests productName and the seventh tests orderDescText
		// instead. The first six branches set the icon, tag the first child of this row and show
		// the row. The last two hide the row and set no tag.
		LinearLayout bottomView = (LinearLayout)findViewById(R.id.order_info_bottom);
		
		// 标签格式: 类型|号码|订单号
		if (orderDescInfoText.indexOf("移动") >= 0) {
			imgId = R.drawable.yidong;
			number = "";
			// number is the text between the first [ and the first ]: a description ending in
			// [1234] gives 1234. Without both brackets number stays empty, giving a tag such as
			// 3||0.
			if(orderDescInfoText.indexOf("[")>=0 && orderDescInfoText.indexOf("]")>=0){
				number = orderDescInfoText.substring(orderDescInfoText.indexOf("[") + 1,orderDescInfoText.indexOf("]"));
			}
			// The leading code, 1 to 6 across the branches, is what againBuy turns into
			// SelectIndex.
			bottomView.getChildAt(0).setTag("3|" + number + "|0");
			bottomView.setVisibility(View.VISIBLE);
		} else if (orderDescInfoText.indexOf("联通") >= 0) {
			imgId = R.drawable.liantong;
			number = "";
			if(orderDescInfoText.indexOf("[")>=0 && orderDescInfoText.indexOf("]")>=0){
				number = orderDescInfoText.substring(orderDescInfoText.indexOf("[") + 1,orderDescInfoText.indexOf("]"));
			}
			bottomView.getChildAt(0).setTag("4|" + number + "|0");
			bottomView.setVisibility(View.VISIBLE);
		} else if (orderDescInfoText.indexOf("电信") >= 0) {
			imgId = R.drawable.dianxin;
			number = "";
			if(orderDescInfoText.indexOf("[")>=0 && orderDescInfoText.indexOf("]")>=0){
				number = orderDescInfoText.substring(orderDescInfoText.indexOf("[") + 1,orderDescInfoText.indexOf("]"));
			}
			bottomView.getChildAt(0).setTag("5|" + number + "|0");
			bottomView.setVisibility(View.VISIBLE);
		} else if (orderDescInfoText.indexOf("水费") >= 0) {
			imgId = R.drawable.shui;
			number = "";
			if(orderDescInfoText.indexOf("[")>=0 && orderDescInfoText.indexOf("]")>=0){
				number = orderDescInfoText.substring(orderDescInfoText.indexOf("[") + 1,orderDescInfoText.indexOf("]"));
			}
			bottomView.getChildAt(0).setTag("1|" + number + "|0");
			bottomView.setVisibility(View.VISIBLE);
		} else if (orderDescInfoText.indexOf("电费") >= 0) {
			imgId = R.drawable.dian;
			number = "";
			if(orderDescInfoText.indexOf("[")>=0 && orderDescInfoText.indexOf("]")>=0){
				number = orderDescInfoText.substring(orderDescInfoText.indexOf("[") + 1,orderDescInfoText.indexOf("]"));
			}
			bottomView.getChildAt(0).setTag("2|" + number + "|0");
			bottomView.setVisibility(View.VISIBLE);
		} else if (productName.indexOf("BOSS服务") >= 0) {
			imgId = R.drawable.tv;
			number = "";
			if(orderDescInfoText.indexOf("[")>=0 && orderDescInfoText.indexOf("]")>=0){
				number = orderDescInfoText.substring(orderDescInfoText.indexOf("[") + 1,orderDescInfoText.indexOf("]"));
			}
			bottomView.getChildAt(0).setTag("6|" + number + "|0");
			bottomView.setVisibility(View.VISIBLE);
		} else if (orderDescText.equals("中行充值")) {
			imgId = R.drawable.boc;
			bottomView.setVisibility(View.GONE);
		}else{
			imgId = R.drawable.ic_launcher;
			bottomView.setVisibility(View.GONE);
		}
		// Every branch assigns imgId, so the icon is never left at 0.
		orderImg.setBackgroundResource(imgId);
		
		
		String orderMoney1Text;
		orderMoney1Text = orderResp.getDataValueByFieldValue(0,
				"FF_ORDER_DISCOUNT_MONEY");
		
		// A minus sign in the discount money marks a recharge, labelled 充值金额; otherwise the label
		// is 付款金额. Every minus sign is then removed, so "-50.00" shows as ￥50.00 in both money
		// fields.
		if(orderMoney1Text.indexOf("-")>=0){
			orderMoneyLabel.setText("充值金额");
		}else{
			orderMoneyLabel.setText("付款金额");
		}
		
		//取绝对值
		orderMoney1Text = orderMoney1Text.replace("-","");
		orderMoney1.setText("￥"+orderMoney1Text);
		orderMoney2.setText("￥"+orderMoney1Text);

		String orderTypeText;
		orderTypeText = orderResp.getDataValueByFieldValue(0,
				"FI_ORDER_PAY_TYPE");
		// Pay type 0 reads 立即支付; any other value n becomes T+n支付, so "1" gives T+1支付.
		if (orderTypeText.equals("0")) {
			orderTypeText = "立即支付";
		} else {
			orderTypeText = "T+"+orderTypeText+"支付";
		}
		orderType.setText(orderTypeText);

		String orderChanelText;
		orderChanelText = orderResp.getDataValueByFieldValue(0,
				"FI_ORDER_PAY_CHANNEL");
		// Only channels 0 and 6 have their own labels; every other code shows 其他支付.
		if (orderChanelText.equals("0")) {
			orderChanelText = "示例钱包支付";
		} else if (orderChanelText.equals("6")) {
			orderChanelText = "易付宝支付";
		} else {
			orderChanelText = "其他支付";
		}
		orderChanel.setText(orderChanelText);

		String orderTimeText;
		// Creation time and quantity come from the item row, not the order row.
		orderTimeText = orderItemResp.getDataValueByFieldValue(0,
				"FD_ORDER_ITEM_CREATETIME");
		orderTime.setText(orderTimeText);

		String orderCountText;
		orderCountText = orderItemResp.getDataValueByFieldValue(0,
				"FI_ORDER_ITEM_NUM");
		orderCount.setText(orderCountText);
	}

	 /**
	  * Reads the tag type|number|orderId set in showLayout. The third part must parse as an int;
	  * showLayout always writes "0". The started intent carries that orderId and the number.
	  * SelectIndex maps type 1 to 3, 2 to 4, 3 to 5 to 1 and 6 to 0. Any other type sends
	  * no SelectIndex.
	  */
	 public void againBuy(View v){
		 	String[] info = String.valueOf(v.getTag()).split("\\|");
			Bundle extras = new Bundle();
			// The clicked view must carry a tag with three parts. split keeps the empty middle of
			// "3||0", so info[2] is "0" and number is empty.
			extras.putInt("orderId", Integer.parseInt(info[2]));
			extras.putString("number", info[1]);
			String type = info[0];
			
			Intent intent = new Intent(this, RechargeAct.class);
			intent.putExtras(extras);
			
			if(type.equals("1")){ //水费
				intent.putExtra("SelectIndex", 3);
			}else if(type.equals("2")) { //电费
				intent.putExtra("SelectIndex", 4);
			}else if(type.equals("3")) { //移动话费
				intent.putExtra("SelectIndex", 1);
			}else if(type.equals("4")) { //联通话费
				intent.putExtra("SelectIndex", 1);
			}else if(type.equals("5")) { //电信话费
				intent.putExtra("SelectIndex", 1);
			}else if(type.equals("6")) { //有线电视
				intent.putExtra("SelectIndex", 0);
			}
			
			// This activity is not finished, so going back from RechargeAct returns here.
			startActivity(intent);
			
	 }
	
}
