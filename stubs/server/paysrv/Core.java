package paysrv;

import java.util.Map;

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
	}
}
