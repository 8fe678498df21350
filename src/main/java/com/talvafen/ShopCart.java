/*
 * Shows the user's pending orders as a paged list of cards, where a tap opens the matching payment
 * screen and selected cards can be deleted. Orders come from TDataCrmOrder.querySimple, which
 * returns an array holding a PageInfo at index 0 and the list of TOrder at index 1. Each card
 * keeps its TOrder as the view tag. itemList holds every card on screen and removeItemList the
 * selected ones. A long press on any card switches every card's tap from paying to toggling
 * selection and shows the bottom panel. That panel's return button restores paying, and its delete
 * button removes the selected orders and reloads.
 */
package com.talvafen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ORM.TOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import khk.tools.TDataCrmOrder;

public class ShopCart extends ActivityBase {
	/**
	 * APageNo is the 1-based page last loaded; APageSize is the number of orders per query.
	 */
	private int APageNo = 1, APageSize = 10;
	private TDataCrmOrder dataCrmOrder;
	private List<TOrder> dataList;
	private PageInfo pageInfo;

	/**
	 * Both lists are cleared whenever page one is reloaded, together with the cards in mainLayout.
	 */
	private List<View> itemList, removeItemList;
	private ScrollView sView;
	private LinearLayout mainLayout;
	private View bottomPanel;
	private LinearLayout.LayoutParams style;

	private SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dataCrmOrder = (TDataCrmOrder) KhkApplication.getInstance().getCrmClass("TDataCrmOrder");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back, e.g. after a payment screen, so the list can be
		// rebuilt.
		getData();
	}

	private void getData() {
		// When the store's refresh flag is false, the cards and pages already loaded stay as they
		// are.
		if (dataCrmOrder.refresh) {
			APageNo = 1;
			bottomPanel.setVisibility(View.GONE);
			// Passes an empty condition map and always starts again from page one.
			Object[] page = dataCrmOrder.querySimple(new HashMap<>(), APageNo, APageSize);
			dataList = (List<TOrder>) page[1];
			pageInfo = (PageInfo) page[0];

			// Clearing first keeps cards from an earlier load from showing twice, because showView
			// only appends.
			mainLayout.removeAllViews();
			itemList.clear();
			removeItemList.clear();
			showView();
			// For an empty result showView added no cards, so the message and refresh button are
			// the only content.
			if (pageInfo.totalRecords == 0) {
				showErr("还没有要购买的商品");
			}
		}
	}

	private void init() {

		mainLayout = (LinearLayout) findViewById(R.id.shop_cart_mainlayout);
		sView = (ScrollView) findViewById(R.id.shop_cart_scroll);
		sView.setVerticalScrollBarEnabled(false);
		// Any touch on the list closes an open popup from the base class. Returning false lets the
		// scroll still happen.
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

		bottomPanel = findViewById(R.id.shop_cart_bottom_panel);
		Button backBtn = (Button) bottomPanel.findViewById(R.id.select_return);
		Button delBtn = (Button) bottomPanel.findViewById(R.id.select_delete);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				// Setting a background can replace a view's padding with the drawable's, so the
				// padding is read first and applied again.
				for (View item : itemList) {
					int paddingLeft = item.getPaddingLeft();
					int paddingTop = item.getPaddingTop();
					int paddingRight = item.getPaddingRight();
					int paddingBottom = item.getPaddingBottom();

					item.setBackgroundResource(R.drawable.infobk);
					item.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

					// Gives every card back its tap-to-pay behaviour, ending selection mode.
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemOnClick(v);
						}
					});
				}
				removeItemList.clear();
				bottomPanel.setVisibility(View.GONE);
			}
		});
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				// Loops over a copy because entries are removed from removeItemList inside the
				// loop. Only orders whose delete returns more than 0 leave the selection. The
				// following getData redraws only if the store's refresh flag is set.
				for (View item : new ArrayList<View>(removeItemList)) {
					TOrder order = (TOrder) item.getTag();
					if (dataCrmOrder.delete(order) > 0) {
						removeItemList.remove(item);
					}
				}
				getData();
				bottomPanel.setVisibility(View.GONE);
			}
		});
		bottomPanel.setVisibility(View.GONE);
		style = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		itemList = new ArrayList<View>();
		removeItemList = new ArrayList<View>();

	}

	/**
	 * Adds a centred message and a borderless refresh button to mainLayout. The button calls
	 * getData, which again depends on the refresh flag.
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

		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.addView(text);
		mainLayout.addView(textBtn);
		textBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

	}

	/**
	 * Appends one card per order in dataList to the cards already shown, which is how load-more
	 * builds up several pages. A footer is added when pages remain, e.g. totalPage 3 with APageNo
	 * 1.
	 */
	private void showView() {
		for (TOrder order : dataList) {
			RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.shop_cart_item, null);
			itemLayout.setTag(order);
			// A long press on any card puts all cards into selection mode; the pressed card itself
			// is not selected.
			itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showVibrator(30);
					setItemOnclick();
					showBottomPanel();
					return true;
				}
			});
			itemList.add(itemLayout);
			String time = this.sdf.format(order.getFdOrderCreatetime());
			String desc = order.getFsOrderDesc();
			String info = order.getFsOrderInfo();
			String money = String.valueOf(order.getFfOrderMoney());
			int Type = order.getFiOrderType();

			TextView timeText = (TextView) itemLayout.findViewById(R.id.shop_cart_item_time);
			timeText.setText(time);
			TextView descText = (TextView) itemLayout.findViewById(R.id.shop_cart_item_desc);
			descText.setText(desc);
			TextView infoText = (TextView) itemLayout.findViewById(R.id.shop_cart_item_info);
			infoText.setText("为[" + info + "]缴费");
			TextView moneyText = (TextView) itemLayout.findViewById(R.id.shop_cart_item_money);
			moneyText.setText(money);
			// Types 1, 2 and 6 hide the amount. A type outside 1–6 leaves imgSource at 0, which
			// clears the icon background.
			int imgSource = 0;
			if (Type == 1) {
				imgSource = R.drawable.shui;
				moneyText.setVisibility(View.GONE);
			} else if (Type == 2) {
				imgSource = R.drawable.dian;
				moneyText.setVisibility(View.GONE);
			} else if (Type == 3) {
				imgSource = R.drawable.yidong;
			} else if (Type == 4) {
				imgSource = R.drawable.liantong;
			} else if (Type == 5) {
				imgSource = R.drawable.dianxin;
			} else if (Type == 6) {
				imgSource = R.drawable.tv;
				moneyText.setVisibility(View.GONE);
			}
			ImageView imgView = (ImageView) itemLayout.findViewById(R.id.shop_cart_item_img);
			imgView.setBackgroundResource(imgSource);

			mainLayout.addView(itemLayout, style);

		}
		if (pageInfo.totalPage > APageNo) {
			setLoadMore();
		}
	}

	// 底部
	public void setLoadMore() {
		LinearLayout loadPageLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.load_more, null);
		LinearLayout.LayoutParams loadStyle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(loadPageLayout, loadStyle);
	}

	/**
	 * Hides the tapped footer so it does not stay between pages. APageNo only rises while it is
	 * below totalPage, e.g. totalPage 2 and APageNo 1 loads page 2 with no new footer. The new
	 * page's cards are appended.
	 */
	public void loadMore_onclick(View v) {
		v.setVisibility(View.GONE);
		if (APageNo < pageInfo.totalPage) {
			APageNo++;
		}
		Object[] page = dataCrmOrder.querySimple(new HashMap<>(), APageNo, APageSize);
		dataList = (List<TOrder>) page[1];
		pageInfo = (PageInfo) page[0];
		showView();
	}

	// 表格点击缴费
	public void itemOnClick(View v) {

		// The order type picks the payment screen, and each screen gets the order id and the order
		// info as "number". Types outside 1–6 do nothing.
		TOrder order = (TOrder) v.getTag();
		if (order.getFiOrderType() == 1) {
			Bundle b = new Bundle();
			b.putInt("orderId", order.getFiOrderId());
			b.putString("number", order.getFsOrderInfo());
			showActivity(PaySfActivity.class, b);
		} else if (order.getFiOrderType() == 2) {
			Bundle b = new Bundle();
			b.putInt("orderId", order.getFiOrderId());
			b.putString("number", order.getFsOrderInfo());
			showActivity(PayDfActivity.class, b);
		} else if (order.getFiOrderType() == 3) {
			Bundle b = new Bundle();
			b.putInt("orderId", order.getFiOrderId());
			b.putString("number", order.getFsOrderInfo());
			showActivity(PayYdtxfActivity.class, b);
		} else if (order.getFiOrderType() == 4) {
			Bundle b = new Bundle();
			b.putInt("orderId", order.getFiOrderId());
			b.putString("number", order.getFsOrderInfo());
			showActivity(PayLttxfActivity.class, b);
		} else if (order.getFiOrderType() == 5) {
			Bundle b = new Bundle();
			b.putInt("orderId", order.getFiOrderId());
			b.putString("number", order.getFsOrderInfo());
			showActivity(PayDxtxfActivity.class, b);
		} else if (order.getFiOrderType() == 6) {
			Bundle b = new Bundle();
			b.putInt("orderId", order.getFiOrderId());
			b.putString("number", order.getFsOrderInfo());
			showActivity(PayDsfActivity.class, b);
		}

	}

	private void showBottomPanel() {
		if (bottomPanel.getVisibility() == View.GONE) {
			bottomPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces every card's tap listener: a tap adds the card to removeItemList with the orange
	 * background, or removes it again and restores the normal background, keeping the padding as
	 * the return button does.
	 */
	private void setItemOnclick() {
		for (View item : itemList) {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (removeItemList.contains(v)) {
						removeItemList.remove(v);

						int paddingLeft = v.getPaddingLeft();
						int paddingTop = v.getPaddingTop();
						int paddingRight = v.getPaddingRight();
						int paddingBottom = v.getPaddingBottom();

						v.setBackgroundResource(R.drawable.infobk);
						v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
					} else {

						removeItemList.add(v);

						int paddingLeft = v.getPaddingLeft();
						int paddingTop = v.getPaddingTop();
						int paddingRight = v.getPaddingRight();
						int paddingBottom = v.getPaddingBottom();

						v.setBackgroundResource(R.drawable.infobk_orange_press);
						v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
					}
				}
			});
		}
	}

}
