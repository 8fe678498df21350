/*
 * Shows the signed-in user's saved bills as a list and lets them open one for payment, delete one,
 * or add one. Each time the view is shown, a passportId of "0" sends the user to Login; otherwise
 * QueryList fetches the bills and loadList turns each row into a map bound to the list. A tap
 * passes the row's number and mapped SelectIndex to RechargeAct. A long press stores the position
 * in selectIndex, which the delete dialog handler then reads. Login and AddBillAct are both
 * started with request code 1, so a RESULT_OK return from either refreshes the list.
 */
package com.talvafen.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.Login;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.DataListTool;

//我的账单
public class MyBillAct extends ActivityBase {

	SimpleAdapter listItemAdapter=null;
	/**
	 * One map per bill row, in server order. Only tv_ItemType and tv_ItemNum are displayed; billid
	 * and SelectIndex are carried for the click handlers, which look rows up by list position.
	 */
	ArrayList<HashMap<String,Object>> listItem;
	ListView listView;
	/**
	 * Position of the last long-pressed row, written by listOnLongClick and read by onIermClick
	 * when the delete item is chosen.
	 */
	int selectIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybill);
		((TextView)findViewById(R.id.TitleLable)).setText("我的账单");
		listView=(ListView)findViewById(R.id.ListView1);

		Button rightButton=(Button)findViewById(R.id.RightButton);
		rightButton.setBackgroundResource(R.drawable.add_btns);
		rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onViewShow() {
		super.onViewShow();
		if (KhkApplication.getInstance().passportId.equals("0")) {
			Toast.makeText(getApplicationContext(),"需要先登录才能使用此功能", Toast.LENGTH_LONG).show();
			startActivityForResult(new Intent(this, Login.class), 1);
		}else{
			QueryList();
		}
	}

	/**
	 * The response is handled as soon as send() returns, and code "0" means success. A zero count
	 * clears the adapter, so rows from an earlier query don't stay on screen after the last bill
	 * is deleted.
	 */
	void QueryList(){
		ProgressDialog pDialog=loading("正在查询,请稍候...");
		TRequest treq=new TRequest();
		treq.setCateg("jobCommon1").setFunc("getBillList").setProductId(0L);
		TResponse resp=new KhkAjax(treq).send();
		unLoading(pDialog);
		if (resp.getCode().equals("0")) {
			if(resp.getCount()==0){
				listView.setAdapter(null);
				Toast.makeText(getApplicationContext(),"没有查询到常用缴费项！", Toast.LENGTH_LONG).show();
			}else{
				List<TList> dataList=resp.getData();
				loadList(dataList);
			}
		} else {
			showToast(resp.getMsg());
		}
	}

	AdapterView.OnItemClickListener listOnClick = new AdapterView.OnItemClickListener(){
		//列表点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> Hs = listItem.get(position);

			Intent intent=new Intent(MyBillAct.this,RechargeAct.class);
			intent.putExtra("SelectIndex", (int)Hs.get("SelectIndex"));
			intent.putExtra("orderId", 0);
			intent.putExtra("number", Hs.get("tv_ItemNum").toString());
			intent.putExtra("queryBalance", true);
			startActivity(intent);
		}
	};

	AdapterView.OnItemLongClickListener listOnLongClick =new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			selectIndex=position;
			String[] Items=new String[]{"删除"};
			new AlertDialog.Builder(MyBillAct.this).setTitle("操作").setItems(Items, onIermClick).show();
			return true;
		}
	}  ;


	DialogInterface.OnClickListener onIermClick=new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, final int i) {
			dialog.dismiss();
			if(i==0){
				// Uses the position saved by the long press, because this callback only receives
				// the index of the chosen menu item (0 = delete).
				HashMap<String,Object> Hs = listItem.get(selectIndex);

				final ProgressDialog pDialog=loading("正在提交,请稍候...");
				TRequest treq=new TRequest();
				treq.setCateg("jobCommon1").setFunc("deleteBillList").setProductId(0L).getParams().addByName("billId",Hs.get("billid").toString());
				TResponse resp=new KhkAjax(treq).send();
				unLoading(pDialog);
				if (resp.getCode().equals("0")) {
					showToast("成功删除！");
					// Re-querying rebuilds listItem and the adapter, so list positions match the
					// server's list again.
					QueryList();
				} else {
					showToast(resp.getMsg());
				}
			}
		};
	};

	void loadList(List<TList> dataList){
		//生成动态数组，并且转载数据
		listItem = new ArrayList<HashMap<String, Object>>();
		for(TList i:dataList){
			HashMap<String, Object> Hs = new HashMap<String, Object>();
			Hs.put("tv_ItemType", new DataListTool(this).getItemName(i.getVValue(2)));
			Hs.put("tv_ItemNum",i.getVValue(3));
			Hs.put("billid",i.getVValue(0));	// 账单编号
			// The bill type in column 2 maps to the index passed to RechargeAct: for example, "5"
			// gives 1, "2" gives 3 and "7" gives 5. Types 4 to 6 share index 1.
			if(i.getVValue(2).equals("1"))
				Hs.put("SelectIndex", 0);
			else if(i.getVValue(2).equals("4")||i.getVValue(2).equals("5")||i.getVValue(2).equals("6"))
				Hs.put("SelectIndex", 1);
			else if(i.getVValue(2).equals("2"))
				Hs.put("SelectIndex", 3);
			else if(i.getVValue(2).equals("3"))
				Hs.put("SelectIndex", 4);
			else if(i.getVValue(2).equals("7"))
				Hs.put("SelectIndex", 5);
			listItem.add(Hs);
		}
		listItemAdapter = new SimpleAdapter(this,listItem, R.layout.listitem_mybill,new String[] {"tv_ItemType", "tv_ItemNum"},new int[] {R.id.tv_ItemType, R.id.tv_ItemNum});
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(listOnClick);//listview 单击
		listView.setOnItemLongClickListener(listOnLongClick);//listview 长按
	}


	/**
	 * Starts AddBillAct under request code 1, so a RESULT_OK return triggers a refresh in
	 * onActivityResult.
	 */
	public void back_Confirmation(View view){
		startActivityForResult(new Intent(this, AddBillAct.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				QueryList();
			}
		}
	}
}
