package paysrv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import khk.common.TList;
import khk.common.TResponse;

/**
 * Calls that screens of several areas share, and the bookkeeping of orders: every payment or
 * top-up changes the customer's balance and records an order with one item.
 */
class Common {

	/** The personal fields that getCustomerInfo lists, one row each. */
	static final String[] PERSONAL = { "personal_name", "passport_username", "passport_khkcard", "passport_tvcard",
			"passport_mobile", "passport_email", "passport_idcard", "pay_cb1" };
	/** The columns of a binding row: the type in column 3, the number in column 5. */
	static final String[] BINDING = { "id", "customer", "bankName", "type", "cardType", "number" };

	static void register() {
		// addits reversed (value in nn, code in vv); a row [id, customer, label, value, key] per field
		PayServer.session("jobCommon1/getCustomerInfo", (req, resp) -> {
			resp.getAddits().add(req.customer.get("id"), "FI_CUSTOMER_ID", "");
			resp.getAddits().add(req.customer.get("money"), "FF_CUSTOMER_MONEY", "");
			columns(resp, "id", "customer", "label", "value", "key");
			for (String key : PERSONAL) {
				row(resp, key, req.customer.get("id"), key, value(req.customer, key), key);
			}
		});
		PayServer.session("jobCommon1/payPassCheck", (req, resp) -> {
			if (!req.customer.get("paypass").equals(req.param("payPass"))) PayServer.fail(resp, "支付密码错误！");
		});
		PayServer.session("jobCommon1/getBindBankList", (req, resp) -> bindings(req.customer, resp));
	}

	static String value(Map<String, String> row, String key) {
		String value = row.get(key);
		return value == null ? "" : value;
	}

	/** Names the response's columns: fields nn and vv both hold the codes. */
	static void columns(TResponse resp, String... codes) {
		for (String code : codes) resp.getFields().add(code, code, "");
	}

	static void row(TResponse resp, String... cells) {
		TList row = resp.addDataRow();
		for (String cell : cells) row.addVValue(cell);
	}

	/** The customer's bindings, one row each in BINDING's columns. */
	static void bindings(Map<String, String> customer, TResponse resp) {
		columns(resp, BINDING);
		for (Map<String, String> binding : Store.table("bindings")) {
			if (!binding.get("customer").equals(customer.get("id"))) continue;
			String[] cells = new String[BINDING.length];
			for (int i = 0; i < cells.length; i++) cells[i] = value(binding, BINDING[i]);
			row(resp, cells);
		}
	}

	/**
	 * Issues an SMS check code for the mobile, valid for ten minutes. No SMS gateway here: the code
	 * goes to the server's log for the tester.
	 */
	static String issueCode(String mobile) {
		String code = String.format("%06d", Store.random.nextInt(1000000));
		Store.codes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000) });
		PayServer.log("SMS check code for " + mobile + ": " + code);
		return code;
	}

	/** Whether the code is the one last issued for the mobile and still valid. */
	static boolean checkCode(String mobile, String code) {
		String[] issued = Store.codes.get(mobile);
		return issued != null && issued[0].equals(code) && Long.parseLong(issued[1]) > System.currentTimeMillis();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static BigDecimal money(String value) {
		return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * Charges the customer's balance and records the paid order. Returns null, charging nothing,
	 * when the amount is not positive or the balance is short; the caller then refuses with
	 * "账户余额不足" (RechargeAct opens the top-up on exactly that message).
	 */
	static Map<String, String> pay(Map<String, String> customer, String amount, String desc, String productId) {
		BigDecimal money = money(amount);
		BigDecimal balance = money(customer.get("money"));
		if (money.signum() <= 0 || balance.compareTo(money) < 0) return null;
		customer.put("money", balance.subtract(money).toPlainString());
		return record(customer, money.toPlainString(), desc, productId);
	}

	/** Adds to the customer's balance and records it as a top-up order (negative discount money). */
	static Map<String, String> credit(Map<String, String> customer, String amount, String desc, String productId) {
		BigDecimal money = money(amount);
		customer.put("money", money(customer.get("money")).add(money).toPlainString());
		return record(customer, money.negate().toPlainString(), desc, productId);
	}

	/**
	 * A done, paid order of the customer with one item; money as the order's discount money
	 * (negative for a top-up). Returns the order: its tradeNo goes back to the app.
	 */
	static Map<String, String> record(Map<String, String> customer, String money, String desc, String productId) {
		Map<String, String> order = order(customer, desc);
		item(order, desc, productId, "1", money);
		done(order);
		return order;
	}

	/** A new order of the customer: unfinished, unpaid and with no items yet. */
	static Map<String, String> order(Map<String, String> customer, String desc) {
		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("customer", customer.get("id"));
		order.put("FS_ORDER_TRADE_NO", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.newId());
		order.put("FI_ORDER_FLAG", "1");
		order.put("FS_ORDER_ERRMSG", "");
		order.put("FI_ORDER_PAY_STATE", "1");
		order.put("FD_ORDER_CREATETIME", now());
		order.put("FD_ORDER_COMPLETETIME", "");
		order.put("FS_ORDER_DESC", desc);
		order.put("FF_ORDER_DISCOUNT_MONEY", "0.00");
		order.put("FI_ORDER_PAY_TYPE", "0");
		order.put("FI_ORDER_PAY_CHANNEL", "0");
		Store.table("orders").add(0, order);
		return order;
	}

	/** Adds an unprocessed item to the order; its money is added to the order's. */
	static Map<String, String> item(Map<String, String> order, String desc, String productId, String num, String money) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("customer", order.get("customer"));
		item.put("FS_ORDER_TRADE_NO", order.get("FS_ORDER_TRADE_NO"));
		item.put("FI_LOG_SYS_ID", Store.newId());
		item.put("FS_ORDER_ITEM_DESC", desc);
		item.put("FI_CUSTOMER_PRODUCT_ID", productId);
		item.put("FD_ORDER_ITEM_CREATETIME", now());
		item.put("FI_ORDER_ITEM_NUM", num);
		item.put("FF_ORDER_ITEM_MONEY", money);
		item.put("FI_ORDER_ITEM_STATE", "1");
		item.put("responseMsg", "");
		Store.table("items").add(0, item);
		order.put("FF_ORDER_DISCOUNT_MONEY", money(order.get("FF_ORDER_DISCOUNT_MONEY")).add(money(money)).toPlainString());
		return item;
	}

	/** Marks the order and its items done and paid, now. */
	static void done(Map<String, String> order) {
		order.put("FI_ORDER_FLAG", "2");
		order.put("FI_ORDER_PAY_STATE", "2");
		order.put("FD_ORDER_COMPLETETIME", now());
		for (Map<String, String> item : Store.table("items")) {
			if (!order.get("FS_ORDER_TRADE_NO").equals(item.get("FS_ORDER_TRADE_NO"))) continue;
			item.put("FI_ORDER_ITEM_STATE", "2");
			item.put("responseMsg", "处理成功");
		}
	}
}
