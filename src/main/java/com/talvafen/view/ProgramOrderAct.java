/*
 * Orders a paid TV channel for a card number, reusing the fields and payment flow inherited from
 * RechargeAct. onBalance looks up the card's current programs and shows them in a list sized to
 * fit every row. onProgram loads the monthly channels once into listItem, and selectProgram lets
 * the user pick one; the pick fills the price and stores the channel code in tvProgram's tag.
 * CompleteStart checks that a channel and a day count were given, then submits the card, code and
 * days and closes the screen on success.
 */
package com.talvafen.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talvafen.ActivityBase;
import com.talvafen.KhkApplication;
import com.talvafen.ProgressDialog;
import com.talvafen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import khk.common.TInfo;
import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;
import khk.tools.Trans;

//频道订购
public class ProgramOrderAct extends RechargeAct {
	TextView tvProgram;
	EditText et_dgts;
	/**
	 * Monthly channels available to order. It starts empty so onProgram's size check fetches on
	 * first use and reuses the cache afterwards. listItem2 holds the card's current programs.
	 */
	ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();
	SimpleAdapter listItemAdapter=null;
	ArrayList<HashMap<String,Object>> listItem2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_program_order);

		et_jfh=(EditText)findViewById(R.id.et_jfh);
		et_jfje=(EditText)findViewById(R.id.et_jfje);
		et_zfmm=(EditText)findViewById(R.id.et_zfmm);
		et_hm=(EditText)findViewById(R.id.et_hm);
		tvProgram=(TextView)findViewById(R.id.tvProgram);
		// Tag "0" marks that no channel has been chosen yet; CompleteStart refuses to order while
		// it stays so.
		tvProgram.setTag("0");
		et_dgts=(EditText)findViewById(R.id.et_dgts);
		jfjeError="请先选择屏道";
		((TextView)findViewById(R.id.TitleLable)).setText("频道订购");
	}

	protected void onViewShow() {
		// A passportId other than "0" shows vPayInfo and hides vBank; otherwise both panels keep
		// their layout visibility.
		selectBankType="0";
		if (!KhkApplication.getInstance().passportId.equals("0")) {
			findViewById(R.id.vPayInfo).setVisibility(View.VISIBLE);
			findViewById(R.id.vBank).setVisibility(View.GONE);
		}
	}


	public void TabCheckOnClick(View view){
		queryBalance=false;
	}

	public void onBalance(View v){
		// Assigned before super.onBalance runs, so that call sees tabBtn1 as the selected tab.
		selectButtonId=R.id.tabBtn1;
		super.onBalance(v);

		ProgressDialog pDialog=loading("正在查询,请稍候...");
		TRequest treq=new TRequest();
		treq.setCateg("jobProductKhksysBoss").setFunc("useUserStopProductInfoQuery").getParams().addByName("cardId", et_jfh.getText().toString()).addByName("type", "1");
		TResponse resp=new KhkAjax(treq).send();
		unLoading(pDialog);
		if (resp.getCode().equals("0")) {
			Log.w("调试",resp.allMessage);
			// An empty result hides the program panel instead of showing an empty list.
			if(resp.getCount()>0){
				loadList(resp);
			}else
				findViewById(R.id.ll_myProgram).setVisibility(View.GONE);
		} else {
			showToast(resp.getMsg());
		}

	}

	void loadList(TResponse resp){
		List<TList> dataList=resp.getData();
		listItem2 = new ArrayList<HashMap<String, Object>>();
		findViewById(R.id.ll_myProgram).setVisibility(View.VISIBLE);
		for(TList i:dataList){
			HashMap<String, Object> Hs = new HashMap<String, Object>();
			// Columns are located by field name through resp.getFields(), so their order in the
			// response does not matter.
			Hs.put("tv_ItemType","节目:"+i.getVValue(resp.getFields().getIndexByValue("name")));
			Hs.put("tv_ItemNum","到期:"+i.getVValue(resp.getFields().getIndexByValue("busiExpireDate")));
			listItem2.add(Hs);
		}
		listItemAdapter = new SimpleAdapter(this,listItem2, R.layout.listitem_mybill,new String[] {"tv_ItemType", "tv_ItemNum"},new int[] {R.id.tv_ItemType, R.id.tv_ItemNum});
		((ListView)findViewById(R.id.listView1)).setAdapter(listItemAdapter);

		ListView listView=(ListView)findViewById(R.id.listView1);
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) listView.getLayoutParams();
		// Sized so every row shows: n rows of GetPX(50) plus n−1 dividers. For example, 3 rows
		// with a 2 px divider give 3·GetPX(50)+4. loadList only runs with a positive count, so the
		// divider term is never negative.
		layout.height = Trans.GetPX(50, this) * listItemAdapter.getCount()+ (listView.getDividerHeight() * (listItemAdapter.getCount()-1));
		listView.setLayoutParams(layout);
	}

	public void onProgram(View v){
		if(et_jfh.getText().toString().length()<5)
			showToast("请输入正确的电视卡号");
		else{

			// Fetched only while the cache is empty, so after a failed fetch or one with no
			// monthly entries, the next tap tries again.
			if(listItem.size()==0){
				ProgressDialog pDialog=loading("正在查询,请稍候...");
				TRequest treq=new TRequest();
				treq.setCateg("jobCommon").setFunc("getBossChannelJP").getParams().addByName("page","1").addByName("number","10000");
				TResponse resp=new KhkAjax(treq).send();
				unLoading(pDialog);
				if (resp.getCode().equals("0")) {
					listItem = new ArrayList<HashMap<String, Object>>();
					List<TList> dataList=resp.getData();
					TInfo fields=resp.getFields();
					for(TList i:dataList){
						// Keeps only monthly entries, so the picker and its prices cover monthly
						// channels alone.
						if(i.getVValue(fields.getIndexByValue("monthOrYear")).equals("0")){	//0：包月 1：包年
							HashMap<String, Object> Hs = new HashMap<String, Object>();
							Hs.put("code",i.getVValue(fields.getIndexByValue("FS_BOSS_CHANNEL_CODE")));
							Hs.put("name", i.getVValue(fields.getIndexByValue("FS_BOSS_CHANNEL_NAME")));
							Hs.put("money", i.getVValue(fields.getIndexByValue("FD_BOSS_CHANNEL_PRICE")));
							Hs.put("type",i.getVValue(fields.getIndexByValue("monthOrYear")));
							listItem.add(Hs);
						}
					}
				} else {
					showToast(resp.getMsg());
				}
			}
			selectProgram();
		}
	}

	void selectProgram(){
		// Menu entries are built in listItem order, so the dialog's item index selects the same
		// map in onClick.
		String[] NextMenu=new String[listItem.size()];
		for(int i=0;i<NextMenu.length;i++){
			NextMenu[i]=listItem.get(i).get("name").toString();
		}

		new AlertDialog.Builder(this).setTitle("频道选择").setItems(NextMenu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				HashMap<String, Object> Hs = listItem.get(item);
				et_jfje.setText(Hs.get("money").toString());
				tvProgram.setText(Hs.get("name").toString());
				tvProgram.setTag(Hs.get("code").toString());
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Orders only after a channel is picked and a day count is typed. On success it clears
	 * realUserCName and finishes this screen.
	 */
	protected void CompleteStart(){
		if(tvProgram.getTag().toString().equals("0"))
			showToast("请选择需要订购的屏道！");
		else if(et_dgts.getText().toString().length()<1)
			showToast("请输入订购天数");
		else{

			ProgressDialog pDialog=loading("正在查询,请稍候...");
			TRequest treq=new TRequest();
			treq.setCateg("jobProductKhksysBoss").setFunc("buyUserAddOrderCombin").getParams()
					.addByName("CAcard",et_jfh.getText().toString())
					.addByName("code",tvProgram.getTag().toString())
					.addByName("day",et_dgts.getText().toString());
			TResponse resp=new KhkAjax(treq).send();
			unLoading(pDialog);
			if (resp.getCode().equals("0")) {
				showToast("订购成功");
				KhkApplication.getInstance().realUserCName="";
				finish();
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
