/*
 * Message header carrying application, channel, passport and IP fields. It can be filled from
 * another header, a JSON string or a JSON object, and written out as JSON or as an XML fragment.
 * Every load begins with clear, so fields absent from the source end up as empty strings or 0, not
 * leftovers.
 */
package khk.common;

import khk.tools.ChangeCharset;
import khk.tools.json.JSONException;
import khk.tools.json.JSONObject;

import org.jdom.output.XMLOutputter;

/*
 * 表示通信的报文头对象
 */
public class THeader {

	protected String application;//应用名称
	protected String channelName;//通道名称
	protected long passportId; //登录用户的通行证ID
	protected String passportRandCode; //登录用户通行证的随机码
	protected String ip; //终端IP地址
	protected String proxyip; //代理IP地址
	
	/**
	 * Starts with empty strings and 0, so no field is null until a setter or a copy stores null.
	 */
	public THeader()
	{
		clear();
	}

	public String getApplication() { return application; }
	public THeader setApplication(String value) { application = value; return this; }

	public String getChannelName() { return channelName; }
	public THeader setChannelName(String value) { channelName = value; return this; }

	public long getPassportId() { return passportId; }
	public THeader setPassportId(long value) { passportId = value; return this; }

	public String getPassportRandCode() { return passportRandCode; }
	public THeader setPassportRandCode(String value) { passportRandCode = value; return this; }

	public String getIp() { return ip; }
	public THeader setIp(String value) { ip = value; return this; }

	public String getProxyip() { return proxyip; }
	public THeader setProxyip(String value) { proxyip = value; return this; }

	public THeader clear()
	{
		application = "";
		channelName = "";
		passportId = 0;
		passportRandCode = "";
		ip = "";
		proxyip = "";
		return this;
	}
	
	/**
	 * A null source leaves the header cleared.
	 */
	public THeader copyFrom(THeader AHeader)
	{
		clear();
		if (AHeader != null)
		{
			application = AHeader.getApplication();
			channelName = AHeader.getChannelName();
			passportId = AHeader.getPassportId();
			passportRandCode = AHeader.getPassportRandCode();
			ip = AHeader.getIp();
			proxyip = AHeader.getProxyip();
		}
		return this;
	}

	/**
	 * Text that is not valid JSON is ignored and the header is cleared instead.
	 */
	public THeader copyFrom(String AJSONObjectString)
	{
		JSONObject o = null;
		try {
			o = new JSONObject(AJSONObjectString);
		} catch (JSONException e) {
		}
		if (o!=null)
		{
			copyFrom(o);
		}
		else
		{
			clear();
		}
		return this;
	}
	
	public THeader copyFrom(JSONObject o)
	{
		clear();
		if (o != null)
		{
			// Each key is read in its own try, so a missing or mistyped key keeps only that field
			// at its cleared default.
			try { application = o.getString("application"); } catch (Exception e) {}
			try { channelName = o.getString("channelName"); } catch (Exception e) {}
			try { passportId = o.getLong("passportId"); } catch (Exception e) {}
			try { passportRandCode = o.getString("passportRandCode"); } catch (Exception e) {}
			try { ip = o.getString("ip"); } catch (Exception e) {}
			try { proxyip = o.getString("proxyip"); } catch (Exception e) {}
		}
		return this;
	}
	
	

	/**
	 * Put errors are printed and the partly filled object is still returned.
	 */
	public JSONObject toJSONObject()
	{
		JSONObject o = new JSONObject();
		try {
			o.put("application", application);
			o.put("channelName", channelName);
			o.put("passportId", passportId);
			o.put("passportRandCode", passportRandCode);
			o.put("ip", ip);
			o.put("proxyip", proxyip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	public String toJSONString()
	{
		return toJSONObject().toString();
	}

	public String toXMLString(String rootName)
	{
		return toXMLString("UTF-8", rootName);
	}

	public String toXMLString(String ACharset, String rootName)
	{
		
		XMLOutputter x = new XMLOutputter();
		// Text fields are escaped for XML element content, but passportId is written as a bare
		// number.
		String s = "<application>"+ x.escapeElementEntities(application) +"</application><channelName>"+ x.escapeElementEntities(channelName) +"</channelName>"
				+ "<passportId>"+ passportId +"</passportId><passportRandCode>"+ x.escapeElementEntities(passportRandCode) +"</passportRandCode>"
				+ "<ip>"+ x.escapeElementEntities(ip) +"</ip><proxyip>"+ x.escapeElementEntities(proxyip) +"</proxyip>";
		
		//Encoding编码转换
		if (!ACharset.equals("UTF-8"))
		{
			try {
				 s = ChangeCharset.changeCharset(s, ACharset);
			} catch (Exception e) {
			}
		}
		// A null or empty rootName returns the bare fragment; "header" gives
		// "<header>...</header>".
		if (rootName==null || rootName.equals(""))
		{
			
		}
		else
		{
			s = "<"+ rootName +">"+ s +"</"+ rootName +">";
		}
		return s;
	}

}
