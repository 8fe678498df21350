package khk.common;

import com.talvafen.KhkApplication;

public class KhkClient {
	/**
	 * 请求服务器
	 */
	public static String request(TRequest request)
	{
		request.getHeader().setApplication("android");
		request.getHeader().setChannelName("Socket");
		request.getHeader().setPassportId(Long.valueOf(KhkApplication.getInstance().passportId));
		request.getHeader().setPassportRandCode(KhkApplication.getInstance().passportRandCode);
		KhkSocketClient cli = new KhkSocketClient("203.0.113.10",8090,60*1000,1,1,"android");		
		String packInfo = cli.Send(0, request.toJSONString());
		return packInfo;
	}
}
