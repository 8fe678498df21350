/*
 * Sends one TRequest to the server over a new socket and returns the reply text, which is empty
 * when the exchange fails.
 */
package khk.common;

import com.talvafen.KhkApplication;

import khk.tools.ConfigService;

public class KhkClient {
	/**
	 * 请求服务器
	 */
	public static String request(TRequest request)
	{
		// Stamps every request header with the platform, channel and the current passport before
		// sending, overwriting whatever the caller set there.
		request.getHeader().setApplication("android");
		request.getHeader().setChannelName("Socket");
		request.getHeader().setPassportId(Long.valueOf(KhkApplication.getInstance().passportId));
		request.getHeader().setPassportRandCode(KhkApplication.getInstance().passportRandCode);
		ConfigService cs = new ConfigService(KhkApplication.getInstance());
		// Host and port come from config on every call; a missing or non-numeric port makes
		// parseInt throw. The arguments are a 60000 ms timeout, charset 1 (UTF-8), format 1
		// (JSON), and no callback, so the default DES key is used.
		KhkSocketClient cli = new KhkSocketClient(cs.get("socket_ip"),Integer.parseInt(cs.get("socket_port")),60*1000,1,1,"android");
		return cli.Send(0, request.toJSONString());
	}
}
