/*
 * Serves bill-payment, channel-order and list calls that PayServer dispatches, all working on
 * in-memory Store tables. Each payment goes through settle, which checks the amount, charges the
 * customer through Common.pay and then lowers the account's arrears, or raises a TV card's
 * balance. The electricity query and useQueryCharge keep their pending result in static maps until
 * the matching payElecbill or useQueryInfo call. The list calls take only the requesting
 * customer's rows through mine and cut them into pages with page.
 */
package paysrv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import khk.common.TResponse;

/**
 * Bill payment (water, electricity, phone, TV, gas), TV channel orders, saved bills, and the
 * order lists. The billers' accounts are the table "accounts": kind (water, elec, gas, tv, or the
 * carrier 移动/联通/电信), number, name, and the arrears (a TV card keeps a balance instead).
 */
class Bills {

	/** The getOrderItemlist columns: OrderQuery reads 7, 9, 10, 15 and 17 by position. */
	static final String[] ITEM = { "FI_LOG_SYS_ID", "customer", "FI_CUSTOMER_PRODUCT_ID", "", "", "", "",
			"FD_ORDER_ITEM_CREATETIME", "FI_ORDER_ITEM_NUM", "FF_ORDER_ITEM_MONEY", "FS_ORDER_ITEM_DESC", "", "", "", "",
			"FS_ORDER_TRADE_NO", "", "FI_ORDER_ITEM_STATE" };
	static final String[] ORDER = { "FS_ORDER_TRADE_NO", "FI_ORDER_FLAG", "FI_ORDER_PAY_STATE", "FS_ORDER_DESC",
			"FF_ORDER_DISCOUNT_MONEY", "FI_ORDER_PAY_TYPE", "FI_ORDER_PAY_CHANNEL", "FD_ORDER_CREATETIME",
			"FD_ORDER_COMPLETETIME", "FS_ORDER_ERRMSG" };
	static final String[] CHANNEL = { "FS_BOSS_CHANNEL_CODE", "FS_BOSS_CHANNEL_NAME", "FD_BOSS_CHANNEL_PRICE", "monthOrYear" };
	static final String[] BILL = { "billId", "customer", "type", "number", "desc" };
	/** MENU1_CODE of useQueryByThirdLevelMenu -> kind of account */
	static final Map<String, String> MENU = new HashMap<String, String>();
	/** queryElecbill's tradeNumber -> {number, payAmt, payMonth}, open until paid */
	static final Map<String, String[]> elecQueries = new HashMap<String, String[]>();
	/** useQueryCharge's queryNum -> the account it asked about */
	static final Map<String, Map<String, String>> chargeQueries = new HashMap<String, Map<String, String>>();

	static void register() {
		MENU.put("04087101", "water");
		MENU.put("07087103", "elec");
		// arrears; MENU4_CODE "PHONE" asks for a China Telecom number
		PayServer.open("product/useQueryByThirdLevelMenu", (req, resp) -> {
			String kind = "PHONE".equals(req.param("MENU4_CODE")) ? "电信" : MENU.get(req.param("MENU1_CODE"));
			Map<String, String> account = account(kind, req.param("USER_CODE"));
			if (account == null) {
				PayServer.fail(resp, "没有查询到该号码的缴费信息");
				return;
			}
			resp.getAddits().add("USER_CODE", account.get("number"), "");
			resp.getAddits().add("AMT_QF", owed(account), "");
		});
		PayServer.session("jobProductBankBoc/buySfPaymentCombin", (req, resp) -> {
			String number = req.param("sfnum").equals("") ? req.param("jfhm") : req.param("sfnum");
			Map<String, String> account = account("water", number);
			String money = req.param("money").equals("") && account != null ? owed(account) : req.param("money");
			settle(req, resp, account, money, req.param("discountMoney"), "缴纳水费", "421");
		});
		PayServer.session("jobProductBankBoc/buyDfPaymentCombin", (req, resp) -> {
			Map<String, String> account = account("elec", req.param("dfnum"));
			settle(req, resp, account, account == null ? "" : owed(account), "", "缴纳电费", "421");
		});
		PayServer.session("jobProductBankBoc/buyDxPaymentCombin", (req, resp) ->
				settle(req, resp, account("电信", req.param("zjphone")), req.param("money"), "", "缴纳电信话费", "421"));
		PayServer.session("jobProductBankBoc/buyYdPaymentCombin", (req, resp) ->
				settle(req, resp, account("移动", req.param("mPhone")), req.param("money"), "", "缴纳移动话费", "421"));
		PayServer.session("jobProductBankBoc/buyLtPaymentCombin", (req, resp) ->
				settle(req, resp, account("联通", req.param("mPhone")), req.param("money"), "", "缴纳联通话费", "421"));
		PayServer.session("jobProductThsvcLianPayment/payPhoneFee", (req, resp) ->
				settle(req, resp, account(req.param("operation"), req.param("userNumber")), req.param("payAmt"), "",
						"缴纳" + req.param("operation") + "话费", "421"));
		// TV card: name at addits entry 2 and the balance at 3, read by name or by position
		PayServer.Call tvAccount = (req, resp) -> {
			Map<String, String> card = account("tv", req.param("cardId"));
			if (card == null) {
				PayServer.fail(resp, "电视卡号不存在");
				return;
			}
			resp.getAddits().add("cardId", card.get("number"), "");
			resp.getAddits().add("status", "正常", "");
			resp.getAddits().add("name", card.get("name"), "");
			resp.getAddits().add("limitPayAmount", card.get("balance"), "");
		};
		PayServer.open("jobProductKhksysBoss/useUserAccountInfo", tvAccount);
		PayServer.open("product/useUserAccountInfo", tvAccount);
		PayServer.session("jobProductKhksysBoss/buyCashPayCombin", (req, resp) ->
				settle(req, resp, account("tv", req.param("CAcard")), req.param("money"), "", "缴纳电视费", "BOSS服务"));
		PayServer.session("jobProductKhksysBoss/buyCashPayCAfromBank", (req, resp) ->
				settle(req, resp, account("tv", req.param("CAcard")), req.param("money"), req.param("discountMoney"), "缴纳电视费", "BOSS服务"));
		PayServer.session("jobProductKhksysItgodo/buyChargeAllfromBank", (req, resp) ->
				settle(req, resp, account("gas", req.param("payNum")), req.param("money"), req.param("discountMoney"), "缴纳煤气费", "422"));
		// electricity: a query hands out a token that the payment must bring back
		PayServer.open("jobProductThsvcYft/queryElecbill", (req, resp) -> {
			Map<String, String> account = account("elec", req.param("busiNumber"));
			if (account == null) {
				PayServer.fail(resp, "电费户号不存在");
				return;
			}
			String token = Store.newId();
			String[] query = { account.get("number"), owed(account), new SimpleDateFormat("yyyyMM").format(new java.util.Date()) };
			elecQueries.put(token, query);
			resp.getAddits().add("userName", account.get("name"), "");
			resp.getAddits().add("payAmt", query[1], "");
			resp.getAddits().add("tradeNumber", token, "");
			resp.getAddits().add("userNumber", query[0], "");
			resp.getAddits().add("payMonth", query[2], "");
		});
		PayServer.session("jobProductThsvcYft/payElecbill", (req, resp) -> {
			String[] query = elecQueries.get(req.param("tradeNumber"));
			if (query == null || !query[0].equals(req.param("userNumber"))) {
				PayServer.fail(resp, "请先查询欠费信息");
				return;
			}
			if (settle(req, resp, account("elec", query[0]), query[1], req.param("discountMoney"), "缴纳电费", "421")) {
				elecQueries.remove(req.param("tradeNumber"));
			}
		});
		// amount owed of a phone (MOBIL) or gas account, answered by the next useQueryInfo
		PayServer.open("jobProductKhksysItgodo/useQueryCharge", (req, resp) -> {
			String number = req.param("queryNum");
			Map<String, String> account = "GAS".equals(req.param("chargeType")) ? account("gas", number)
					: first(account("移动", number), account("联通", number), account("电信", number));
			if (account == null) {
				PayServer.fail(resp, "没有查询到该号码的缴费信息");
				return;
			}
			chargeQueries.put(number, account);
		});
		PayServer.open("jobProductKhksysItgodo/useQueryInfo", (req, resp) -> {
			Map<String, String> account = chargeQueries.remove(req.param("queryNum"));
			if (account == null) {
				PayServer.fail(resp, "没有正在进行的查询");
				return;
			}
			resp.getAddits().add("name", account.get("name"), "");
			resp.getAddits().add("amount", owed(account), "");
		});
		registerChannels();
		registerLists();
	}

	static void registerChannels() {
		PayServer.open("jobCommon/getBossChannelJP", (req, resp) ->
				page(resp, Store.table("channels"), CHANNEL, req.param("page"), req.param("number")));
		PayServer.open("jobProductKhksysBoss/useUserStopProductInfoQuery", (req, resp) -> {
			Common.columns(resp, "code", "name", "busiExpireDate");
			for (Map<String, String> sub : Store.table("subscriptions")) {
				if (sub.get("card").equals(req.param("cardId"))) Common.row(resp, sub.get("code"), sub.get("name"), sub.get("busiExpireDate"));
			}
		});
		// the monthly price pro rata for the days; a subscription runs on from its expiry if later than today
		PayServer.session("jobProductKhksysBoss/buyUserAddOrderCombin", (req, resp) -> {
			Map<String, String> card = account("tv", req.param("CAcard"));
			Map<String, String> channel = Store.find("channels", "FS_BOSS_CHANNEL_CODE", req.param("code"));
			int days = req.param("day").matches("[0-9]{1,4}") ? Integer.parseInt(req.param("day")) : 0;
			if (card == null || channel == null || days == 0) {
				PayServer.fail(resp, card == null ? "电视卡号不存在" : channel == null ? "频道不存在" : "请输入正确的订购天数");
				return;
			}
			BigDecimal price = Common.money(channel.get("FD_BOSS_CHANNEL_PRICE")).multiply(new BigDecimal(days))
					.divide(new BigDecimal(30), 2, RoundingMode.HALF_UP);
			String name = channel.get("FS_BOSS_CHANNEL_NAME");
			Map<String, String> order = Common.pay(req.customer, price.toPlainString(), "订购" + name + "[" + card.get("number") + "]", "BOSS服务");
			if (order == null) {
				PayServer.fail(resp, "账户余额不足");
				return;
			}
			Map<String, String> sub = null;
			for (Map<String, String> s : Store.table("subscriptions")) {
				if (s.get("card").equals(card.get("number")) && s.get("code").equals(req.param("code"))) sub = s;
			}
			if (sub == null) {
				sub = new LinkedHashMap<String, String>();
				sub.put("card", card.get("number"));
				sub.put("code", req.param("code"));
				sub.put("name", name);
				Store.table("subscriptions").add(sub);
			}
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			String today = day.format(new java.util.Date());
			String from = sub.get("busiExpireDate") != null && sub.get("busiExpireDate").compareTo(today) > 0 ? sub.get("busiExpireDate") : today;
			Calendar expiry = Calendar.getInstance();
			expiry.setTime(day.parse(from));
			expiry.add(Calendar.DAY_OF_MONTH, days);
			sub.put("busiExpireDate", day.format(expiry.getTime()));
			resp.getAddits().add("tradeNo", order.get("FS_ORDER_TRADE_NO"), "");
		});
	}

	static void registerLists() {
		PayServer.session("jobCommon1/addBillList", (req, resp) -> {
			if (!req.param("jflx").matches("[1-7]") || req.param("jfhm").trim().equals("")) {
				PayServer.fail(resp, "请输入正确的缴费号码");
				return;
			}
			Map<String, String> bill = new LinkedHashMap<String, String>();
			bill.put("billId", Store.newId());
			bill.put("customer", req.customer.get("id"));
			bill.put("type", req.param("jflx"));
			bill.put("number", req.param("jfhm").trim());
			bill.put("desc", req.param("desc"));
			Store.table("bills").add(bill);
		});
		PayServer.session("jobCommon1/getBillList", (req, resp) -> {
			Common.columns(resp, BILL);
			for (Map<String, String> bill : mine(req, "bills", null, null)) {
				String[] cells = new String[BILL.length];
				for (int i = 0; i < cells.length; i++) cells[i] = Common.value(bill, BILL[i]);
				Common.row(resp, cells);
			}
		});
		PayServer.session("jobCommon1/deleteBillList", (req, resp) -> {
			List<Map<String, String>> bills = mine(req, "bills", "billId", req.param("billId"));
			if (bills.isEmpty()) PayServer.fail(resp, "没有这条缴费号");
			Store.table("bills").removeAll(bills);
		});
		// pageNo "0" (OrderQuery's first call) is served as page 1
		PayServer.session("jobCommon1/getOrderItemlist", (req, resp) ->
				page(resp, mine(req, "items", "FS_ORDER_TRADE_NO", req.param("tradeNo")), ITEM, req.param("pageNo"), req.param("pageSize")));
		PayServer.session("jobCommon1/getOrderlist", (req, resp) -> {
			List<Map<String, String>> orders = mine(req, "orders", "FS_ORDER_TRADE_NO", req.param("tradeNo"));
			if (orders.isEmpty()) PayServer.fail(resp, "没有查询到该订单");
			else page(resp, orders, ORDER, req.param("pageNo"), req.param("pageSize"));
		});
		PayServer.session("jobCommon1/getLogSysResponseMsg", (req, resp) -> {
			List<Map<String, String>> items = mine(req, "items", "FI_LOG_SYS_ID", req.param("logSysId"));
			if (items.isEmpty()) PayServer.fail(resp, "没有这条处理记录");
			else resp.getAddits().add("responseMsg", Common.value(items.get(0), "responseMsg"), "");
		});
	}

	/** The biller's account of that kind and number, or null. */
	static Map<String, String> account(String kind, String number) {
		for (Map<String, String> account : Store.table("accounts")) {
			if (account.get("kind").equals(kind) && account.get("number").equals(number.trim())) return account;
		}
		return null;
	}

	@SafeVarargs
	static Map<String, String> first(Map<String, String>... accounts) {
		for (Map<String, String> account : accounts) {
			if (account != null) return account;
		}
		return null;
	}

	/** The arrears, none when paid ahead. */
	static String owed(Map<String, String> account) {
		BigDecimal arrears = Common.money(account.get("arrears"));
		return arrears.signum() > 0 ? arrears.toPlainString() : "0.00";
	}

	/**
	 * Charges the customer (charge if given, else money) and credits the account with money: the
	 * arrears go down, a TV card's balance up. Answers tradeNo; whether it went through. Money
	 * "0.00" is what owed() gives for nothing owed.
	 */
	static boolean settle(PayServer.Req req, TResponse resp, Map<String, String> account, String money, String charge, String desc, String productId) {
		if (account == null) {
			PayServer.fail(resp, "号码不存在");
			return false;
		}
		if (!money.trim().matches("[0-9]+(\\.[0-9]+)?") || Common.money(money).signum() <= 0) {
			PayServer.fail(resp, money.equals("0.00") ? "该号码没有欠费" : "请输入正确的缴费金额");
			return false;
		}
		String charged = charge.trim().matches("[0-9]+(\\.[0-9]+)?") ? charge : money;
		Map<String, String> order = Common.pay(req.customer, charged, desc + "[" + account.get("number") + "]", productId);
		if (order == null) {
			PayServer.fail(resp, "账户余额不足");
			return false;
		}
		String field = account.get("kind").equals("tv") ? "balance" : "arrears";
		BigDecimal paid = account.get("kind").equals("tv") ? Common.money(money) : Common.money(money).negate();
		account.put(field, Common.money(account.get(field)).add(paid).toPlainString());
		resp.getAddits().add("tradeNo", order.get("FS_ORDER_TRADE_NO"), "");
		return true;
	}

	/** The customer's rows of a table, those whose key holds the value when a value is given. */
	static List<Map<String, String>> mine(PayServer.Req req, String table, String key, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : Store.table(table)) {
			if (row.get("customer").equals(req.customer.get("id")) && (value == null || value.equals("") || value.equals(row.get(key)))) rows.add(row);
		}
		return rows;
	}

	/** One page of the rows in those columns, with addits pageNo, totalPage and totalRecords. */
	static void page(TResponse resp, List<Map<String, String>> rows, String[] columns, String pageNo, String pageSize) {
		int size = Math.max(1, Integer.parseInt(pageSize));
		int page = Math.max(1, Integer.parseInt(pageNo));
		int total = rows.size();
		resp.getAddits().add("pageNo", String.valueOf(page), "");
		resp.getAddits().add("totalPage", String.valueOf((total + size - 1) / size), "");
		resp.getAddits().add("totalRecords", String.valueOf(total), "");
		Common.columns(resp, columns);
		for (Map<String, String> row : rows.subList(Math.min((page - 1) * size, total), Math.min(page * size, total))) {
			String[] cells = new String[columns.length];
			for (int i = 0; i < cells.length; i++) cells[i] = Common.value(row, columns[i]);
			Common.row(resp, cells);
		}
	}
}
