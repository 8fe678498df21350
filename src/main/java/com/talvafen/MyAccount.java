/*
 * Shows the logged-in user's account details and lets them edit a few of them. onCreate inflates
 * two layouts, a read-only main layout and an edit layout, and swaps them in as the single child
 * of the scroll view. init collects the main text views, getData fills them from a customer-info
 * request and a bind-info request, and onEditOk checks each edited value with the server before
 * saving and reloading. Fetched values are kept in the real* fields, which editInfo and onEditOk
 * read, and several are also copied into the shared KhkApplication instance.
 */
package com.talvafen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnobex.LockActivity;
import com.galnobex.LockSetupActivity;
import com.talvafen.view.BankListAct;
import com.talvafen.view.EditUserInfoAct;
import com.talvafen.view.FeedbackAct;
import com.talvafen.view.HelpAct;
import com.talvafen.view.payAct;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import khk.common.TList;
import khk.common.TRequest;
import khk.common.TResponse;

@SuppressWarnings("deprecation")
public class MyAccount extends ActivityBase {

	/**
	 * Holds all eight read-only text views of the main layout, so setMainText can write one
	 * message into every field at once.
	 */
	private List<TextView> mainList;
	// account main text
	private TextView userName, userCName, userIDCard, userMoney, userPhone,
			userEMail;
	/**
	 * Edit-layout views for fields that cannot be changed; editInfo fills each of them with a
	 * fixed placeholder text.
	 */
	private TextView eidtUserCName, editUserName, editUserIDCard,
			editUserKHKCard;
	private TextView userCACard;
	/**
	 * Editable card and contact fields, prefilled by editInfo from the real* values and read back
	 * by onEditOk.
	 */
	private EditText editUserCACard;
	private TextView userBOCCard;
	private EditText editUserBOCCard;
	private EditText editUserPhone, editUserEMail;
	/**
	 * Both layouts are built once in onCreate, and only one at a time is the scroll view's child.
	 */
	public LinearLayout mainLayout;
	public RelativeLayout editLayout;
	public ScrollView scrollView;

	// account real data
	private String realUserName, realUserCName, realUserIDCard, realUserPhone,
			realUserEMail;
	/**
	 * Unmasked values from the last successful getData; the screen may show masked forms of the ID
	 * and bank card. Each stays null until the server returns a non-empty value for it.
	 */
	private String realUserCACard, realUserBOCCard, realUserMoney;
	private String realUserKHKCard;

	// account menu
	public PopupWindow menuWindow = null;

	/**
	 * Layouts must be inflated before init looks up their views, and init must run before
	 * setMainText, which iterates mainList; the loading text stays until a response overwrites it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		((TextView) findViewById(R.id.TitleLable)).setText("我的账户");
		scrollView = (ScrollView) findViewById(R.id.account_content);
		scrollView.setVerticalScrollBarEnabled(false);
		mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_my_account, null);
		editLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_my_accountuser, null);
		scrollView.addView(mainLayout);

		// when touch screen and popupwindow show, close
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Setting the field to null after dismiss lets the null checks here and elsewhere
				// treat the popup as closed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				if (menuWindow != null && menuWindow.isShowing()) {
					menuWindow.dismiss();
					menuWindow = null;
				}
				// Returning false leaves the touch to the scroll view, so scrolling still works
				// while any open popup closes.
				return false;
			}
		});
		scrollView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("121212");

			}
		});

		init();
		setMainText(getResources().getString(R.string.user_account_loading));
		getData();
	}

	/**
	 * Views are looked up in the inflated layouts rather than through the activity, so the edit
	 * layout's views are found even while it is detached.
	 */
	private void init() {

		userName = (TextView) mainLayout.findViewById(R.id.account_user_name);
		userCName = (TextView) mainLayout.findViewById(R.id.account_user_cname);
		userIDCard = (TextView) mainLayout
				.findViewById(R.id.account_user_idcard);
		userCACard = (TextView) mainLayout.findViewById(R.id.account_cacard);
		userBOCCard = (TextView) mainLayout.findViewById(R.id.account_boccard);
		userMoney = (TextView) mainLayout.findViewById(R.id.account_money);
		userPhone = (TextView) mainLayout.findViewById(R.id.account_phone);
		userEMail = (TextView) mainLayout.findViewById(R.id.account_email);
		mainList = new ArrayList<TextView>();
		mainList.add(userName);
		mainList.add(userCName);
		mainList.add(userIDCard);
		mainList.add(userCACard);
		mainList.add(userBOCCard);
		mainList.add(userMoney);
		mainList.add(userPhone);
		mainList.add(userEMail);

		editUserName = (TextView) editLayout
				.findViewById(R.id.account_edit_user_name);
		eidtUserCName = (TextView) editLayout
				.findViewById(R.id.account_edit_user_cname);
		editUserIDCard = (TextView) editLayout
				.findViewById(R.id.account_edit_user_idcard);
		editUserKHKCard = (TextView) editLayout
				.findViewById(R.id.account_edit_khkcard);
		editUserCACard = (EditText) editLayout
				.findViewById(R.id.account_edit_cacard);
		editUserBOCCard = (EditText) editLayout
				.findViewById(R.id.account_edit_boccard);
		editUserPhone = (EditText) editLayout
				.findViewById(R.id.account_edit_phone);
		editUserEMail = (EditText) editLayout
				.findViewById(R.id.account_edit_email);
	}

	/**
	 * the menu btn click event
	 * 
	 * @param v
	 */
	public void onMenuBtnClick(View v) {

		// Works as a toggle: a showing menu is closed, otherwise a new popup is inflated and shown
		// below the pressed button.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
		} else {
			View layout = getLayoutInflater().inflate(R.layout.account_menu,
					null);
			menuWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			menuWindow.setOutsideTouchable(true);
			// Not focusable, so key events stay with the activity and onKeyDown can close the menu
			// on Back.
			menuWindow.setFocusable(false);
			menuWindow.showAsDropDown(v);
		}

	}

	/**
	 * Closes either popup on any touch the views leave unhandled, then keeps the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Back is consumed only when it closes the menu; every other key, and Back with the menu
	 * closed, goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isc = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && menuWindow != null
				&& menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
			isc = true;
		} else {
			isc = super.onKeyDown(keyCode, event);
		}
		return isc;
	}

	/**
	 * edit user info
	 * 
	 * @param v
	 */
	public void editInfo(View v) {
		menuWindow.dismiss();
		// Switches to the edit layout; the editable fields are prefilled from values loaded by
		// getData, so editing before any load leaves them empty.
		scrollView.removeAllViews();
		scrollView.addView(editLayout);
		editUserName.setText("不支持修改");
		eidtUserCName.setText("不支持修改");
		editUserIDCard.setText("不支持修改");
		editUserKHKCard.setText("不支持修改");
		editUserCACard.setText(realUserCACard);
		editUserBOCCard.setText(realUserBOCCard);
		editUserPhone.setText(realUserPhone);
		editUserEMail.setText(realUserEMail);
	}

	private void setMainText(String msg) {

		// Used both for the loading text and for the "not filled in" default that each found field
		// then replaces.
		for (TextView tx : mainList) {
			tx.setText(msg);
		}
	}

	private void getData() {

		// A passport id of "0" means no one is logged in; the login screen is then opened with
		// request code 1, and onActivityResult reloads when it returns RESULT_OK.
		if (!KhkApplication.getInstance().passportId.equals("0")) {
			TRequest treq = new TRequest();
			// fetch all customer info
			treq.setCateg("jobCommon1");
			treq.setFunc("getCustomerInfo");

			// The customer-info request runs on a new thread through Asyn; result reads the
			// returned customer id, which the bind-info request needs, so that request is sent
			// only after the first succeeds.
			AsynHandler mHandler = new AsynHandler() {
				@Override
				public void result(TResponse resp) {
					if (resp.getCode().equals("0")) {
						KhkApplication.getInstance().customerID = resp
								.getAddits().getNameByValue("FI_CUSTOMER_ID");
						// Resets every field to the default text so fields missing from the
						// response don't keep showing the loading text.
						setMainText("未填写");

						TRequest req = new TRequest();
						req.setCateg("jobCommon1")
								.setFunc("getCustomerBindInfo").getParams()
								.addByName("FI_CUSTOMER_ID",
										KhkApplication.getInstance().customerID);
						// send returns the bind-info response directly; its rows hold bound cards,
						// which take precedence over the matching passport fields of the first
						// response.
						TResponse bindrs = new KhkAjax(req).send();

						// personal name
						TList row = resp.getRowByDataValue(4, "personal_name");
						// Customer-info rows are found by the field key at index 4 and carry their
						// value at index 3; a missing row or empty value leaves the default text.
						if (row != null && !row.getVValue(3).equals("")) {
							realUserCName = row.getVValue(3);
							userCName.setText(realUserCName);
							KhkApplication.getInstance().realUserCName = realUserCName;
							KhkApplication.getInstance().realUserTureName = realUserCName;
						}

						// khk card
						row = bindrs.getRowByDataValue(3, "2");
						// Bind-info rows are found by the value at index 3 and carry the card at
						// index 5; if none is found, passport_khkcard is used, but only the bound
						// card is copied to the application.
						if (row != null && !row.getVValue(5).equals("")) {
							realUserKHKCard = row.getVValue(5);
							KhkApplication.getInstance().khkCard = realUserKHKCard;
						}else{
							row = resp.getRowByDataValue(4, "passport_khkcard");
							if (row != null && !row.getVValue(3).equals("")) {
								realUserKHKCard = row.getVValue(3);
							}
						}
						
						// ca card
						row = bindrs.getRowByDataValue(3, "3");
						// Same precedence as the KHK card; only the bound card updates caCard in
						// the application, while either one is shown.
						if (row != null && !row.getVValue(5).equals("")) {
							realUserCACard = row.getVValue(5);
							userCACard.setText(realUserCACard);
							KhkApplication.getInstance().caCard = realUserCACard;
						} else {

							row = resp.getRowByDataValue(4, "passport_tvcard");
							if (row != null && !row.getVValue(3).equals("")) {
								realUserCACard = row.getVValue(3);
								userCACard.setText(realUserCACard);
							}
						}

						// phone
						row = resp.getRowByDataValue(4, "passport_mobile");
						if (row != null && !row.getVValue(3).equals("")) {
							realUserPhone = row.getVValue(3);
							userPhone.setText(realUserPhone);
						}

						// ID Card
						row = resp.getRowByDataValue(4, "passport_idcard");
						if (row != null && !row.getVValue(3).equals("")) {
							String IDCard = row.getVValue(3);
							realUserIDCard = row.getVValue(3);
							// Shows the first and last four characters with five asterisks
							// between, e.g. ABCD12345678WXYZ becomes ABCD*****WXYZ, while the full
							// value is kept in realUserIDCard and the application.
							IDCard = IDCard.substring(0, 4) + "*****"
									+ IDCard.substring(IDCard.length() - 4,
											IDCard.length());
							userIDCard.setText(IDCard);
							KhkApplication.getInstance().realUserIDCard = realUserIDCard;
						}

						// user name
						row = resp.getRowByDataValue(4, "passport_username");
						if (row != null && !row.getVValue(3).equals("")) {
							realUserName = row.getVValue(3);
							userName.setText(realUserName);
							// Runs after the personal_name step, so when both rows exist the
							// application's realUserCName ends up holding the user name while
							// realUserTureName keeps the personal name.
							KhkApplication.getInstance().realUserCName = realUserName;
						}

						// email
						row = resp.getRowByDataValue(4, "passport_email");
						if (row != null && !row.getVValue(3).equals("")) {
							realUserEMail = row.getVValue(3);
							userEMail.setText(realUserEMail);
						}

						// BOC card
						row = bindrs.getRowByDataValue(3, "1");
						// Masked the same way as the ID card; the bound card wins over the pay_cb1
						// field, and only the bound one is copied to bocCard.
						if (row != null && !row.getVValue(5).equals("")) {
							realUserBOCCard = row.getVValue(5);
							String BOCCard = row.getVValue(5);
							BOCCard = BOCCard.substring(0, 4)
									+ "*****"
									+ BOCCard.substring(BOCCard.length() - 4,
											BOCCard.length());
							userBOCCard.setText(BOCCard);
							KhkApplication.getInstance().bocCard = realUserBOCCard;
						}else{
							row = resp.getRowByDataValue(4, "pay_cb1");
							if (row != null && !row.getVValue(3).equals("")) {
								realUserBOCCard = row.getVValue(3);
								String BOCCard = row.getVValue(3);
								BOCCard = BOCCard.substring(0, 4)
										+ "*****"
										+ BOCCard.substring(BOCCard.length() - 4,
												BOCCard.length());
								userBOCCard.setText(BOCCard);
							}
						}

						// money
						realUserMoney = resp.getAddits().getNameByValue(
								"FF_CUSTOMER_MONEY");
						// The balance comes from the response's additional values rather than a
						// row and is shown with a currency suffix.
						userMoney.setText(realUserMoney + "  (元)");
						KhkApplication.getInstance().realUserMoney = realUserMoney;
					} else {
						// A non-zero code shows the server message and leaves every field at the
						// loading text.
						showToast(resp.getMsg());
					}
				}
			};
			new Thread(new Asyn(mHandler, treq)).start();
		} else {
			Toast.makeText(getApplicationContext(), "需要先登录才能使用此功能",
					Toast.LENGTH_LONG).show();
			startActivityForResult(new Intent(this, Login.class), 1);
		}
	}

	/**
	 * refresh button click event
	 * 
	 * @param v
	 */
	public void onRefresh(View v) {

		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			menuWindow = null;
		}
		// Same reload as onCreate: reset all fields to the loading text, then fetch again.
		setMainText(getResources().getString(R.string.user_account_loading));
		getData();
	}

	/**
	 * exit button click event
	 * 
	 * @param v
	 */
	public void onExitClick(View v) {

		// Logout is sent as a product-use request; only on a zero code does it set the passport id
		// back to "0", which getData treats as logged out, clear the stored ID card, and close the
		// screen.
		TRequest treq = new TRequest();
		treq.setCateg("product");
		treq.setFunc("use");
		treq.setProductId(21);
		AsynHandler mHandler = new AsynHandler() {
			@Override
			public void result(TResponse resp) {
				if (!resp.getCode().equals("0")) {
					showToast("退出失败！");
				} else {
					KhkApplication.getInstance().passportId = "0";
					KhkApplication.getInstance().realUserIDCard = "";
					finish();
				}
			}
		};
		new Thread(new Asyn(mHandler, treq)).start();
	}

	/**
	 * open change password page
	 * 
	 * @param v
	 */
	public void onEditPassClick(View v) {

		Bundle b = new Bundle();
		// The button's tag selects which password PasswordChangeActivity edits, so each view wired
		// to this handler needs a tag set.
		b.putString("type", v.getTag().toString());
		showActivity(PasswordChangeActivity.class, b);
	}

	/**
	 * Returns from the edit layout without saving; typed values are replaced by the next editInfo.
	 */
	public void onEditBack(View v) {
		scrollView.removeAllViews();
		scrollView.addView(mainLayout);
	}

	public void onEditOk(View v) {

		String editUserCACardText = editUserCACard.getText().toString().trim();
		String editUserBOCCardText = editUserBOCCard.getText().toString()
				.trim();
		String editUserPhoneText = editUserPhone.getText().toString().trim();
		String editUserEMailText = editUserEMail.getText().toString().trim();

		// Email may be empty; the other three are required and checked in this order, and only the
		// first missing one is reported.
		if (editUserCACardText.equals("")) {
			showToast("请输入电视智能卡号");
		} else if (editUserBOCCardText.equals("")) {
			showToast("请输入中国银行卡号");
		} else if (editUserPhoneText.equals("")) {
			showToast("请输入手机号");
		} else {
			ProgressDialog progressDialog = loading("正在修改信息，请稍候");

			TRequest treq = new TRequest();
			// Each value is checked against the server in turn: a non-zero code stops with its
			// message, and a "false" message stops too unless the value equals the one already
			// loaded, so keeping an existing value passes.
			treq.setCateg("jobCommon").setFunc("getPersonalInfoChecking")
					.getParams().addByName("fieldName", "passport_tvcard")
					.addByName("dataValue", editUserCACardText);
			TResponse resp = new KhkAjax(treq).send();
			if (!resp.getCode().equals("0")) {
				unLoading(progressDialog);
				showToast(resp.getMsg());
			} else if (resp.getMsg().equals("false")
					&& !editUserCACardText.equals(realUserCACard)) {
				unLoading(progressDialog);
				showToast(resp.getMsg());
			} else {
				TRequest treq1 = new TRequest();
				treq1.setCateg("jobCommon").setFunc("getPersonalInfoChecking")
						.getParams().addByName("fieldName", "pay_cb1")
						.addByName("dataValue", editUserBOCCardText);
				resp = new KhkAjax(treq1).send();
				if (!resp.getCode().equals("0")) {
					unLoading(progressDialog);
					showToast(resp.getMsg());
				} else if (resp.getMsg().equals("false")
						&& !editUserBOCCardText.equals(realUserBOCCard)) {
					unLoading(progressDialog);
					showToast(resp.getMsg());
				} else {
					// Same check for the phone number, the last one before saving.
					TRequest treq2 = new TRequest();
					treq2.setCateg("jobCommon")
							.setFunc("getPersonalInfoChecking").getParams()
							.addByName("fieldName", "passport_mobile")
							.addByName("dataValue", editUserPhoneText);
					resp = new KhkAjax(treq2).send();
					if (!resp.getCode().equals("0")) {
						unLoading(progressDialog);
						showToast(resp.getMsg());
					} else if (resp.getMsg().equals("false")
							&& !editUserPhoneText.equals(realUserPhone)) {
						unLoading(progressDialog);
						showToast(resp.getMsg());
					} else {
						// values are quoted and escaped so input cannot alter the JSON structure
						String data = "{\"passport_mobile\":"
								+ JSONObject.quote(editUserPhoneText) + ","
								+ "\"passport_email\":" + JSONObject.quote(editUserEMailText)
								+ "," + "\"pay_cb1\":" + JSONObject.quote(editUserBOCCardText)
								+ "," + "\"passport_tvcard\":"
								+ JSONObject.quote(editUserCACardText) + "}";
						// Saves all four values in one request under the customer id set by
						// getData; on success the main layout is restored and reloaded so it shows
						// the saved values.
						TRequest treq3 = new TRequest();
						treq3.setCateg("jobCommon1")
								.setFunc("modifyPersonalCustomer").getParams()
								.addByName("FI_CUSTOMER_ID",
										KhkApplication.getInstance().customerID)
								.addByName("FI_CUST_TYPE_ID", "3")
								.addByName("data", data);
						resp = new KhkAjax(treq3).send();
						if (!resp.getCode().equals("0")) {
							unLoading(progressDialog);
							showToast(resp.getMsg());
						} else {
							unLoading(progressDialog);
							scrollView.removeAllViews();
							scrollView.addView(mainLayout);
							getData();
						}
					}
				}
			}
		}
	}

	/**
	 * my bank info click event
	 * 
	 * @param v
	 */
	public void onMyBank(View v) {

		startActivity(new Intent(this, BankListAct.class).putExtra("Type", 0));
	}

	/**
	 * help btn click event
	 * 
	 * @param v
	 */
	public void onHelp(View v) {

		showActivity(HelpAct.class);
	}

	/**
	 * about btn click event
	 * 
	 * @param v
	 */
	public void onAbout(View v) {

		showActivity(AboutActivity.class);
	}

	/**
	 * recharge btn click event
	 * 
	 * @param v
	 */
	public void onRecharge(View v) {

		showActivity(payAct.class);
	}

	/**
	 * advice and feedback btn click event
	 * 
	 * @param v
	 */
	public void onFeedbackClick(View v) {

		showActivity(FeedbackAct.class);
	}

	/**
	 * lock pattern btn click event
	 * 
	 * @param v
	 */
	public void onEditLockPassClick(View v) {

		// A pattern stored under LOCK_KEY opens LockActivity with Type 0; with none saved,
		// LockSetupActivity is opened instead.
		SharedPreferences preferences = getSharedPreferences(LockActivity.LOCK, MODE_PRIVATE);
		String lockPattenString = preferences.getString(LockActivity.LOCK_KEY, null);
		if (lockPattenString != null) {
			startActivity(new Intent(this, LockActivity.class).putExtra("Type",
					0));
		} else {
			startActivity(new Intent(this, LockSetupActivity.class));
		}
	}

	/**
	 * my order btn click event
	 * 
	 * @param v
	 */
	public void onMyQrder(View v) {
		showActivity(OrderQuery.class);
	}

	/**
	 * pay password set click event
	 * 
	 * @param v
	 */
	public void onSetPayPassClick(View v) {

		Bundle b = new Bundle();
		b.putString("type", "payset");
		showActivity(PasswordChangeActivity.class, b);
	}

	public void onEditUserInfoClick(View v) {

		// An empty realUserIDCard, as after logout, allows filling in personal info; getData sets
		// it from the passport_idcard field.
		if (KhkApplication.getInstance().realUserIDCard.equals("")) {
			showActivity(EditUserInfoAct.class);
		} else {
			showToast("您已经填写过个人信息，不能重复设置！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK from request 1, the login screen started by getData, triggers a reload;
		// other results are ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				getData();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
}
