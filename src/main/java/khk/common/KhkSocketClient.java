/*
 * Request/reply client over one short-lived TCP connection per Send. Send connects, lets an
 * optional callback swap the DES key and rewrite the text, then encodes it as Base64, 3DES and
 * Base64 again. It writes a 9-byte ASCII header (charset digit, format digit, 7-digit length) and
 * the payload, and polls for a reply header of the same shape. It reads until the announced length
 * arrives, reverses the encoding, and lets the callback rewrite the result. The in/out streams are
 * shared fields set by connect and cleared by disconnect, so one instance must not run Send on two
 * threads at once.
 */
package khk.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import khk.tools.crypt.Base64;
import khk.tools.crypt.DES3;

public class KhkSocketClient {
	
	private String ip;
	private int port;
	private int timeout;
	private int charset;
	private int format;
	private InputStream in;
	private OutputStream out;
	private SimpleDateFormat sdf_debug = new SimpleDateFormat("MM-dd HH:mm:ss SSS");
	private String clientName = "";
	
	/**
	 * Outgoing charset and format settings, passed to OnBeforeSend; the reply uses its own info
	 * parsed from the reply header.
	 */
	KhkSocketClientReceiveInfo info = null;
	
	private IKhkSocketClientCallback callback = null;

	/* 构造新的socket客户端对象
	 * ip:服务器ip地址
	 * port:服务器端口，ATimeout:超时，单位是ms
	 * charset:字符编码,1:UTF-8,2:GBK
	 * format:消息体格式,1:JSON,2:XML
	 * */
	public KhkSocketClient(String serverIp, int serverPort, int ATimeout, int ACharset, int AFormat, String AClientName)
	{
		ip = serverIp;
		port = serverPort;
		timeout = ATimeout;
		charset = ACharset;
		format = AFormat;
		clientName = AClientName;
		info = new KhkSocketClientReceiveInfo();
		info.charset = charset;
		info.format = format;
		info.cs = (charset == 1)?"UTF-8":"GBK";
		info.fm = (format == 1)?"JSON":"XML";
	}
	
	public void OnCallback(IKhkSocketClientCallback ACallback)
	{
		callback = ACallback;
	}
	
	public String getMsgName()
	{
		return "Socket客户端["+ clientName +"]";
	}
	
	public void msg(String categ, String msg)
	{
		System.out.println(sdf_debug.format(new Date()) + " [" + categ + "信息] " + msg);
	}
	
	public void err(String categ, String msg)
	{
		System.out.println(sdf_debug.format(new Date()) + " [" + categ + "错误] " + msg);
	}
	
	//建立连接
	private Socket connect(){
		// Returns the socket even when connecting fails, so callers must check isConnected before
		// using in and out.
		Socket socket = new Socket();
		try {
			SocketAddress remoteAddr = new InetSocketAddress(ip, port);
			socket.connect(remoteAddr, timeout);
			socket.setTcpNoDelay(true);
			// Sets a 60-second linger only when linger is off, so close waits for unsent data.
			if(socket.getSoLinger()==-1)socket.setSoLinger(true, 60);
			socket.setSoTimeout(timeout);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			err(getMsgName(),"连接错误："+ e.getMessage());
		}
		return socket;
	}
	
	//中断连接
	private void disconnect(Socket socket) {
		// Each close is attempted on its own, so a failing or null stream does not stop the
		// others.
		try {
			out.close();
		} catch (Exception e) {
		};
		try {
			in.close();
		} catch (Exception e) {
		};
		try {
			socket.close();
		} catch (Exception e) {
		};
		out = null;
		in = null;
	}
	
	//发送数据，获取返回字符串
	public String Send(String str){
		return Send(0,str);
	}
	
	//发送数据，获取返回字符串
	public String Send(int sendTag, String str){
		String rs = "";
		Socket socket = connect();
		// When not connected, Send skips straight to disconnect and returns the empty string.
		boolean isConnected = socket.isConnected();//是否是连接状态
		if (isConnected){
			try {
				String[] strs = null;
				String desKey = "CHANGEME"; //默认使用的DES解密密钥
				//在连接发送前触发，用户可根据自己情况定义动态密钥
				if (callback != null)
				{
					// The array is only created here, so the later callback steps reuse it and
					// rely on the same callback check.
					strs = new String[1];
					strs[0] = desKey;
					callback.OnInitDesKey(sendTag, strs);
					desKey = strs[0];
				}
				
				//在连接真正发送前触发，用户可在此处对原始数据进行再组装和修改
				if (callback != null)
				{
					strs[0] = str;
					callback.OnBeforeSend(sendTag, info, strs);
					str = strs[0];
				}
				
				// 发送Base64------------------------------------------
				byte[] b = str.getBytes(info.cs);
				//多次Base64
				str = Base64.encode(b);
				// The payload is charset bytes, then Base64 text, then 3DES with desKey, then
				// Base64 of the ciphertext; the reply is decoded in the reverse order.
				str = Base64.encode(DES3.encodeDES(str, desKey));
				
				// -----------------------------------------------
				int n = str.length();
				// Left-pads the length to 7 digits: a 345-character payload gives "0000345", and
				// the header with charset 1 and format 1 is "110000345".
				String nn = "" + n;
				while(nn.length()<7)
				{
					nn = "0" + nn;
				}
				b = (info.charset + "" + info.format + nn + str).getBytes();
				out.write(b);
				out.flush();
				n = 0;
				//等待服务器端返回信息
				while (n <= 12000) {
					n++;
					try {
						Thread.sleep(10);
						if (in.available()>=9)
						{
							break;
						}
					} catch (Exception e) {
						
					}
				}
				if (in.available()>=9)
				{
					byte[] bb = new byte[9];
					n = in.read(bb, 0, 9);
					if (n == 9)
					{
						KhkSocketClientReceiveInfo receivedInfo = new KhkSocketClientReceiveInfo();
						// Each header digit is parsed on its own; a non-digit byte throws and the
						// empty result is returned.
						receivedInfo.charset = Integer.valueOf(new String(new byte[] {bb[0]}));
						receivedInfo.format = Integer.valueOf(new String(new byte[] {bb[1]}));
						receivedInfo.length = Integer.valueOf(new String(new byte[] {bb[2],bb[3],bb[4],bb[5],bb[6],bb[7],bb[8]}));
						receivedInfo.cs = (receivedInfo.charset == 1)?"UTF-8":"GBK";
						receivedInfo.fm = (receivedInfo.format == 1)?"JSON":"XML";
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						// Reads whatever is available every 10 ms, for up to 12000 rounds, and
						// stops once the announced length is reached; on timeout a partial body is
						// still decoded.
						n = 12000;
						int lens = 0; 
						int available = 0; 
						while (n > 0) {
							try {
								available = in.available();
								if (available > 0) {
									b = new byte[available];
									int bs = in.read(b,0,available);
									buf.write(b, 0,bs);
									lens += bs;
								}
								if (lens >= receivedInfo.length)
								{
									break;
								}
								// ---------
								n --;
								Thread.sleep(10);
							} catch (Exception e) {
								
							}
						}
						b = buf.toByteArray();
						if (b != null && b.length > 0) {
							// 解析Base64---------------------------------------
							// 多次Base64
							b = Base64.decode(new String(DES3.decodeDES(Base64.decode(new String(b)), desKey)));
							// 返回字符串
							rs = new String(b,receivedInfo.cs);
							if (callback != null)
							{
								strs[0] = rs;
								callback.OnAfterReceived(sendTag, receivedInfo, strs);
								rs = strs[0];
							}
						}
							
					}
				}
			}catch (Exception e) {
				err(getMsgName(),e.getMessage());
			}
		}
		// Runs on every path, including failure, so each Send closes its connection.
		disconnect(socket);
		return rs;
	}
}
