package paysrv;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import khk.common.TResponse;
import khk.tools.json.JSONObject;

/**
 * The account's calls: personal data and its duplicate checks, log-out, passwords, card binding,
 * top-ups, daily sign-in with its bonus, and feedback.
 */
class Account {

	/** Fields that modifyPersonalCustomer changes; TV card and BOC card also renumber the binding of type 3 / 1. */
	static final String[] EDITABLE = { "passport_mobile", "passport_email", "pay_cb1", "passport_tvcard" };
	/** The sign-in bonus for a streak of 10 days or more, in yuan. */
	static final String BONUS = "5.00";

	static void register() {
		// a sign-in row's "last" may be given as -n in data.json: n days before the server's start
		for (Map<String, String> row : Store.table("signins")) {
			if (row.get("last").startsWith("-")) row.put("last", LocalDate.now().plusDays(Integer.parseInt(row.get("last"))) + " 09:00:00");
		}
		PayServer.session("jobCommon1/getCustomerBindInfo", (req, resp) -> Common.bindings(req.customer, resp));
		// msg "false" when some customer holds the value in that field, else "true"
		PayServer.session("jobCommon/getPersonalInfoChecking", (req, resp) -> {
			if (!Arrays.asList(Common.PERSONAL).contains(req.param("fieldName"))) {
				PayServer.fail(resp, "不能检查该项！");
				return;
			}
			resp.setMsg(Store.find("customers", req.param("fieldName"), req.param("dataValue").trim()) == null ? "true" : "false");
		});
		PayServer.session("jobCommon1/modifyPersonalCustomer", (req, resp) -> {
			JSONObject data = new JSONObject(req.param("data"));
			for (String key : EDITABLE) {
				if (data.has(key)) req.customer.put(key, data.getString(key).trim());
			}
			renumber(req.customer, "3", req.customer.get("passport_tvcard"));
			renumber(req.customer, "1", req.customer.get("pay_cb1"));
		});
		PayServer.session("product/use", (req, resp) -> {
			if (req.treq.getProductId() != 21) {
				PayServer.fail(resp, "未知的产品！");
				return;
			}
			Store.sessions.remove(req.treq.getHeader().getPassportId());
		});
		PayServer.session("jobCommon1/testLoginPwd", (req, resp) -> {
			if (!req.customer.get("pass").equals(req.param("loginPwdOld"))) PayServer.fail(resp, "原登录密码错误！");
		});
		PayServer.session("jobCommon1/testPayPwd", (req, resp) -> {
			if (!req.customer.get("paypass").equals(req.param("payPwdOld"))) PayServer.fail(resp, "原支付密码错误！");
		});
		PayServer.session("product/useChangeLoginPwd", (req, resp) -> change(req, resp, "pass", "loginPwdOld", "loginPwdNew", "原登录密码错误！"));
		PayServer.session("product/useChangePayPwd", (req, resp) -> change(req, resp, "paypass", "payPwdOld", "payPwdNew", "原支付密码错误！"));
		PayServer.session("jobCommon1/editCustomerData", (req, resp) -> editData(req, resp));
		// the same, from the card binding form, with the SMS code just sent to the card's phone
		PayServer.session("jobAdminCustomer/editCustomerData", (req, resp) -> {
			boolean issued = false;
			for (String mobile : Store.codes.keySet()) issued |= Common.checkCode(mobile, req.param("yzm"));
			if (issued) editData(req, resp);
			else PayServer.fail(resp, "短信验证码错误！");
		});
		PayServer.session("jobProductBankBoc/useCheckMobile", (req, resp) -> Common.issueCode(req.param("mobile")));
		PayServer.session("jobProductBankBoc/useCustBindBank", (req, resp) -> {
			String type = req.param("bankType");
			if (!Common.checkCode(req.param("mobile"), req.param("yzm"))) {
				PayServer.fail(resp, "短信验证码错误！");
			} else if (binding(req.customer, type) != null) {
				PayServer.fail(resp, "您已绑定过" + req.param("bankName") + "的卡，请先解除绑定！");
			} else {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", Store.newId());
				row.put("customer", req.customer.get("id"));
				row.put("bankName", req.param("bankName"));
				row.put("type", type);
				row.put("cardType", req.param("cardType"));
				row.put("number", req.param("bankno").trim());
				row.put("mobile", req.param("mobile"));
				Store.table("bindings").add(row);
			}
		});
		PayServer.session("jobProductBankBoc/useCustBindBankCancle", (req, resp) -> {
			if (!Store.table("bindings").remove(binding(req.customer, req.param("bankType")))) PayServer.fail(resp, "没有找到该银行卡！");
		});
		// a top-up from the customer's bound card of that type
		PayServer.session("jobProductBankBoc/buyRechargeCombin", (req, resp) -> {
			Map<String, String> card = binding(req.customer, req.param("bankType"));
			if (card == null) {
				PayServer.fail(resp, "请先绑定银行卡！");
			} else if (!positive(req.param("money"))) {
				PayServer.fail(resp, "请输入正确的充值金额！");
			} else {
				String desc = ("1".equals(card.get("type")) ? "中行" : card.get("bankName")) + "充值";
				resp.getAddits().add("tradeNo", Common.credit(req.customer, req.param("money"), desc, "421").get("FS_ORDER_TRADE_NO"), "");
			}
		});
		// an order built call by call: created open, items added, then submitted
		PayServer.session("jobProduct/useOrderCreate", (req, resp) ->
				resp.getAddits().add("tradeNo", Common.order(req.customer, req.param("desc")).get("FS_ORDER_TRADE_NO"), ""));
		// num at price (a negative price credits); func runs on submit, with params
		PayServer.session("jobProduct/useOrderAddItem", (req, resp) -> {
			Map<String, String> order = open(req);
			if (order == null) {
				PayServer.fail(resp, "没有找到该订单！");
				return;
			}
			String money = Common.money(req.param("price")).multiply(new BigDecimal(req.param("num"))).toPlainString();
			Map<String, String> item = Common.item(order, req.param("desc"), req.param("customerProductId"), req.param("num"), money);
			item.put("func", req.param("func"));
			item.put("cancelFunc", req.param("cancelFunc"));
			item.put("params", req.param("params"));
		});
		// runs each item's func, checked all first so that none runs unless all can: buyRecharge
		// moves params' AMT from the bound BOC card into the balance. A refused order is cancelled.
		PayServer.session("jobProduct/useOrderSubmit", (req, resp) -> {
			Map<String, String> order = open(req);
			if (order == null) {
				PayServer.fail(resp, "没有找到该订单！");
				return;
			}
			List<Map<String, String>> items = Bills.mine(req, "items", "FS_ORDER_TRADE_NO", order.get("FS_ORDER_TRADE_NO"));
			String error = items.isEmpty() ? "订单中没有商品！" : null;
			BigDecimal total = BigDecimal.ZERO;
			for (Map<String, String> item : items) {
				if (error != null) break;
				String amount = "buyRecharge".equals(item.get("func")) ? new JSONObject(item.get("params")).getString("AMT") : null;
				if (amount == null) error = "不支持的业务：" + item.get("func");
				else if (!positive(amount)) error = "请输入正确的充值金额！";
				else if (binding(req.customer, "1") == null) error = "请先绑定中行卡！";
				else total = total.add(Common.money(amount));
			}
			if (error != null) {
				order.put("FI_ORDER_FLAG", "3");
				order.put("FS_ORDER_ERRMSG", error);
				PayServer.fail(resp, error);
				return;
			}
			req.customer.put("money", Common.money(req.customer.get("money")).add(total).toPlainString());
			Common.done(order);
		});
		// a pending, unpaid top-up whose trade number goes to the UnionPay plug-in as tn
		PayServer.session("jobProductBankUnion/usePreparePayFor", (req, resp) -> {
			if (!positive(req.param("money"))) {
				PayServer.fail(resp, "请输入正确的充值金额！");
				return;
			}
			Map<String, String> order = Common.order(req.customer, "银联充值");
			Common.item(order, "银联充值", "421", "1", Common.money(req.param("money")).negate().toPlainString()).put("responseMsg", "等待银联支付");
			resp.getAddits().add("tn", order.get("FS_ORDER_TRADE_NO"), "");
		});
		// one sign-in a day: history holds a digit a day ("1" signed), the last one for last's day
		PayServer.session("jobCommon1/signIn", (req, resp) -> {
			Map<String, String> row = signins(req.customer);
			int gap = row.get("last").isEmpty() ? 1 : days(row.get("last"));
			if (gap == 0) {
				PayServer.fail(resp, "您今天已经签到过了！");
				return;
			}
			row.put("history", row.get("history") + "0".repeat(Math.min(gap - 1, 60)) + "1");
			row.put("count", String.valueOf(gap == 1 ? Integer.parseInt(row.get("count")) + 1 : 1));
			row.put("last", Common.now());
		});
		PayServer.session("jobCommon1/getSignInInfo", (req, resp) -> {
			Map<String, String> row = signins(req.customer);
			String history = row.get("history");
			history = history.substring(Math.max(0, history.length() - 60));
			resp.getAddits().add("count", String.valueOf(streak(row)), "");
			resp.getAddits().add("history", history.isEmpty() ? "0" : new BigInteger(history, 2).toString(16), "");
			resp.getAddits().add("lastTime", row.get("last"), "");
		});
		// the bonus for a streak of 10 or more; the streak then starts again from 0
		PayServer.session("jobCommon1/getSignInBonus", (req, resp) -> {
			Map<String, String> row = signins(req.customer);
			if (streak(row) < 10) {
				PayServer.fail(resp, "连续签到满10次才能兑换！");
				return;
			}
			row.put("count", "0");
			Common.credit(req.customer, BONUS, "签到奖励", "0");
		});
		PayServer.session("jobAdminSuggestion/addSuggestion", (req, resp) -> {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("id", Store.newId());
			row.put("customer", req.customer.get("id"));
			row.put("content", req.param("FS_SUGG_CONTENT"));
			row.put("time", Common.now());
			Store.table("suggestions").add(row);
			PayServer.log("suggestion from customer " + row.get("customer") + ": " + row.get("content"));
		});
	}

	/** Sets a password field after checking the old one; a new one has at least 6 characters. */
	static void change(PayServer.Req req, TResponse resp, String field, String oldName, String newName, String wrong) {
		if (!req.customer.get(field).equals(req.param(oldName))) {
			PayServer.fail(resp, wrong);
		} else if (req.param(newName).length() < 6) {
			PayServer.fail(resp, "新密码不能少于6位！");
		} else {
			req.customer.put(field, req.param(newName));
		}
	}

	/** Sets the real name and the ID card number of data. */
	static void editData(PayServer.Req req, TResponse resp) throws Exception {
		JSONObject data = new JSONObject(req.param("data"));
		String idcard = data.getString("passport_idcard").trim(), name = data.getString("personal_name").trim();
		if (idcard.length() != 15 && idcard.length() != 18) {
			PayServer.fail(resp, "请填写正确的身份证号！");
		} else if (name.isEmpty()) {
			PayServer.fail(resp, "请填写正确的姓名！");
		} else {
			req.customer.put("passport_idcard", idcard);
			req.customer.put("personal_name", name);
		}
	}

	/** The customer's open order of the request's tradeNo, or null. */
	static Map<String, String> open(PayServer.Req req) {
		Map<String, String> order = Store.find("orders", "FS_ORDER_TRADE_NO", req.param("tradeNo"));
		return order != null && order.get("customer").equals(req.customer.get("id")) && order.get("FI_ORDER_FLAG").equals("1") ? order : null;
	}

	/** The customer's binding of that type, or null. */
	static Map<String, String> binding(Map<String, String> customer, String type) {
		for (Map<String, String> row : Store.table("bindings")) {
			if (row.get("customer").equals(customer.get("id")) && row.get("type").equals(type)) return row;
		}
		return null;
	}

	static void renumber(Map<String, String> customer, String type, String number) {
		Map<String, String> row = binding(customer, type);
		if (row != null && number != null && !number.isEmpty()) row.put("number", number);
	}

	static boolean positive(String money) {
		try {
			return Common.money(money).signum() > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The customer's sign-in row, made empty on the first use. */
	static Map<String, String> signins(Map<String, String> customer) {
		Map<String, String> row = Store.find("signins", "customer", customer.get("id"));
		if (row == null) {
			row = new LinkedHashMap<String, String>();
			row.put("customer", customer.get("id"));
			row.put("history", "");
			row.put("count", "0");
			row.put("last", "");
			Store.table("signins").add(row);
		}
		return row;
	}

	/** The unredeemed streak; it has ended when neither today nor yesterday was signed. */
	static int streak(Map<String, String> row) {
		return row.get("last").isEmpty() || days(row.get("last")) > 1 ? 0 : Integer.parseInt(row.get("count"));
	}

	/** Whole days from the day of a "yyyy-MM-dd HH:mm:ss" time to today. */
	static int days(String time) {
		return (int) ChronoUnit.DAYS.between(LocalDate.parse(time.substring(0, 10)), LocalDate.now());
	}
}
