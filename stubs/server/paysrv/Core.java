package paysrv;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import khk.tools.json.JSONObject;

/**
 * Log-in, registration and the other calls of the startup, sign-in and home screens.
 */
class Core {

	static void register() {
		// user: the customer's user name (a mobile-registered customer's is the mobile)
		PayServer.open("jobCommon/userLogin", (req, resp) -> {
			Map<String, String> customer = Store.find("customers", "passport_username", req.param("user").trim());
			if (customer == null || !customer.get("pass").equals(req.param("pass"))) {
				PayServer.fail(resp, "用户名或密码错误！");
				return;
			}
			String[] passport = Store.login(customer);
			resp.getAddits().add("passportId", passport[0], "");
			resp.getAddits().add("passportRandCode", passport[1], "");
		});
		// the SMS check code for registering: no SMS here, it goes to the server's log
		PayServer.open("jobCommon/useCheckMobile", (req, resp) -> Common.issueCode(req.param("mobile")));
		// registers a customer whose user name is the mobile; the first pay password is 12345678
		PayServer.open("jobCommon/addPersonalCustomerForMobile", (req, resp) -> {
			String mobile = req.param("mobile").trim();
			if (!Common.checkCode(mobile, req.param("yzm"))) {
				PayServer.fail(resp, "短信验证码错误或已过期！");
			} else if (taken(mobile)) {
				PayServer.fail(resp, "该手机号码已注册！");
			} else {
				Store.codes.remove(mobile);
				customer(mobile, mobile, req.param("pass"), "12345678");
			}
		});
		// registers a customer from data's user name, mobile, real name and ID card
		PayServer.open("jobCommon/addPersonalCustomer", (req, resp) -> {
			JSONObject data = new JSONObject(req.param("data"));
			String user = data.getString("passport_username"), mobile = data.getString("passport_mobile");
			if (Store.find("customers", "passport_username", user) != null) {
				PayServer.fail(resp, "该用户名已被注册！");
			} else if (taken(mobile)) {
				PayServer.fail(resp, "该手机号码已注册！");
			} else {
				Map<String, String> customer = customer(user, mobile, req.param("pass"), req.param("paypass"));
				customer.put("personal_name", data.getString("personal_name"));
				customer.put("passport_idcard", data.getString("passport_idcard"));
			}
		});
		// one draw a phone a day: the prize's name in msg, its money (whole yuan) in fields.nn[2]
		PayServer.open("jobCommon/winLottery", (req, resp) -> {
			String phone = req.param("phone");
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (Map<String, String> draw : Store.table("draws")) {
				if (draw.get("phone").equals(phone) && draw.get("date").equals(today)) {
					PayServer.fail(resp, "今天已经抽过奖了，明天再来吧！");
					return;
				}
			}
			List<Map<String, String>> prizes = Store.table("prizes");
			int total = 0;
			for (Map<String, String> prize : prizes) total += Integer.parseInt(prize.get("weight"));
			int pick = Store.random.nextInt(total);
			Map<String, String> prize = prizes.get(0);
			for (Map<String, String> p : prizes) {
				prize = p;
				if ((pick -= Integer.parseInt(p.get("weight"))) < 0) break;
			}
			Map<String, String> draw = new LinkedHashMap<String, String>();
			draw.put("phone", phone);
			draw.put("date", today);
			draw.put("name", prize.get("name"));
			draw.put("money", prize.get("money"));
			Store.table("draws").add(draw);
			resp.setMsg(prize.get("name"));
			resp.getFields().add(phone, "phone", "");
			resp.getFields().add(prize.get("name"), "name", "");
			resp.getFields().add(prize.get("money"), "money", "");
		});
		// pays a win out to the balance; the amount comes from the phone, so at most the top prize
		PayServer.session("jobProductKhksysLottery/buySysLotteryPayCombin", (req, resp) -> {
			BigDecimal money = Common.money(req.param("money"));
			BigDecimal top = BigDecimal.ZERO;
			for (Map<String, String> prize : Store.table("prizes")) top = top.max(Common.money(prize.get("money")));
			if (money.signum() <= 0) {
				PayServer.fail(resp, "奖金金额错误！");
				return;
			}
			Map<String, String> order = Common.credit(req.customer, money.min(top).toPlainString(), "抽奖奖金", "0");
			resp.getAddits().add("tradeNo", order.get("FS_ORDER_TRADE_NO"), "");
		});
	}

	/** Whether a customer has the mobile, as the mobile or as the user name that registering by mobile gives. */
	static boolean taken(String mobile) {
		return Store.find("customers", "passport_mobile", mobile) != null || Store.find("customers", "passport_username", mobile) != null;
	}

	/** A new customer, with no money yet. */
	static Map<String, String> customer(String user, String mobile, String pass, String paypass) {
		Map<String, String> customer = new LinkedHashMap<String, String>();
		customer.put("id", Store.newId());
		customer.put("passport_username", user);
		customer.put("passport_mobile", mobile);
		customer.put("pass", pass);
		customer.put("paypass", paypass);
		customer.put("money", "0.00");
		Store.table("customers").add(customer);
		return customer;
	}
}
