/*
 * Holds a request made of a header, category, function, product id, parameters, entry and proxy.
 * It can be filled from another request, from JSON text or an object, or from an XML document, and
 * it can be written out as JSON or XML. It also keeps a per-object key/value cache with waiting
 * callbacks. setCache stores a value and at once hands it to every callback waiting on that key.
 * The timed getCache registers a callback and starts a GetCacheThread, which polls the cache and
 * then delivers the value or reports a timeout. getCacheWait does the same but blocks the caller
 * until that thread ends.
 */
package khk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import khk.tools.ChangeCharset;
import khk.tools.json.JSONException;
import khk.tools.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class TRequest {
	/**
	 * Values stored by setCache, keyed by name; GetCacheThread reads this map directly while it
	 * polls.
	 */
	private HashMap<String, Object> cache = new HashMap<String, Object>();
	/**
	 * A list is removed as a whole once its callbacks have been called, so a key still present
	 * here means callbacks are still waiting.
	 */
	private HashMap<String, List<IOnRequestCache>> callbacks = new HashMap<String, List<IOnRequestCache>>();//处理Cache同步的回调

	public TRequest() {
		// Field initializers run first, so after this call entry is "" and proxy is "0", while
		// categ, func and productId hold their empty values.
		this.clear();
	}

	/**
	 * Stores the value, then calls each waiting callback for the key, newest first, emptying and
	 * dropping the list. A GetCacheThread that later finishes for this key finds no list and calls
	 * nothing. Returns this for chaining.
	 */
	public synchronized TRequest setCache(String AKey, Object AValue) {
		this.cache.put(AKey, AValue);
		if (this.callbacks.containsKey(AKey)) {
			List<IOnRequestCache> cbs = this.callbacks.get(AKey);
			for (int i = cbs.size()-1; i >=0 ; i--) {
				cbs.get(i).OnRequestCache(this, AKey, AValue);
				cbs.remove(i);
			}
			this.callbacks.remove(AKey);
		}
		return this;
	}
	public <T> T getCache(String AKey) {
		// Unchecked cast to the type the caller expects; a key stored with null and an absent key
		// both give null. This method takes no lock.
		return this.cache.containsKey(AKey) ? (T)this.cache.get(AKey) : null;
	}
	/**
	 * Polling helper for one key. When it finishes, it reports to every callback registered for
	 * that key at that moment, not only the one whose call started it.
	 */
	class GetCacheThread<T> extends Thread{
		private long timeoutMillis;//超时时间
		private TRequest req;//需要取cache的TRequest对象
		private String key;//需要取cache的key
		public T value;
		public GetCacheThread(long ATimeoutMillis, TRequest AReq, String AKey) {
			this.value = null;
			this.timeoutMillis = ATimeoutMillis;
			this.req = AReq;
			this.key = AKey;
			this.setPriority(MIN_PRIORITY);
		}
		public void run() {
			HashMap<String, Object> cache = this.req.cache;
			// waited counts sleep steps, not wall-clock time. For example, a timeout of 25 sleeps at
			// 0, 10 and 20, about 30 ms in all, and a timeout of 0 checks once without sleeping.
			for (long waited = 0,gap=10; waited < timeoutMillis && !this.interrupted() && !cache.containsKey(this.key) ;waited += gap) {
				try {
					// An interrupt during sleep ends the wait early, and the key is then judged as
					// it would be on timeout.
					Thread.sleep(gap);
				} catch (Exception e) {
					break;
				}
			}
			// Under the request's monitor the outcome is settled: if setCache already delivered,
			// the list is gone and nothing runs; otherwise all callbacks get either the value or
			// OnRequestCacheTimeout, newest first.
			synchronized(this.req) {
				List<IOnRequestCache> cblist = this.req.callbacks.get(this.key);
				if (cblist != null) {
					if (cache.containsKey(this.key)) {//未超时，存在缓存，外部获取
						value = (T)cache.get(this.key);
						for (int i = cblist.size()-1; i >= 0 ; i--) {
							cblist.get(i).OnRequestCache(this.req, this.key, this.value);
							cblist.remove(i);
						}
						// TRequest.this is the same object as req here, since both callers pass
						// this.
						TRequest.this.callbacks.remove(this.key);
					} else {//超时后，cache依然不存在，通知外部无此缓存结果
						for (int i = cblist.size()-1; i >= 0 ; i--) {
							cblist.get(i).OnRequestCacheTimeout(this.req, this.key);
							cblist.remove(i);
						}
						TRequest.this.callbacks.remove(this.key);
					}
				}
			}
		}
	};

	/**
	 * @描述： 设置一个回调，获取一个缓存
	 * @描述：若缓存在超时前被设置，则执行回调，否则超过ATimeoutMillis后执行超时回调
	 * @param ATimeoutMillis 超时时间
	 * @param AKey 要获取的值的关键字
	 * @param callback 执行回调的目的地
	 */
	public synchronized <T> void getCache (long ATimeoutMillis, String AKey, IOnRequestCache<T> callback) {
		// The callback is registered before the thread starts, so either the thread or setCache
		// will find it. The method returns at once, and delivery happens later on another thread,
		// even when the value is already cached.
		if (!this.callbacks.containsKey(AKey)) this.callbacks.put(AKey, new ArrayList<IOnRequestCache>());
		this.callbacks.get(AKey).add(callback);
		GetCacheThread<T> th = new GetCacheThread<T>(ATimeoutMillis, this, AKey);
		th.start();
	}


	/**
	 * 【阻塞】取结果，若目标已经缓存，直接调用OnRequestCache，
	 * 否则使用线程等待缓存出现
	 * <p>最大等待时间ATimeoutMillis</p>
	 * @param ATimeoutMillis
	 * @param AKey
	 * @param callback
	 * @return
	 */
	public synchronized <T> T getCacheWait (long ATimeoutMillis, String AKey, IOnRequestCache<T> callback) {
		if (!this.callbacks.containsKey(AKey)) this.callbacks.put(AKey, new ArrayList<IOnRequestCache>());
		List<IOnRequestCache> cbs = this.callbacks.get(AKey);
		cbs.add(callback);
		T val;
		// When the key is already cached, every pending callback for it is delivered right away on
		// the calling thread, including callbacks registered by earlier timed getCache calls.
		if (this.cache.containsKey(AKey)) {//缓存已经存在直接回调处理
			val = (T)this.cache.get(AKey);
			for (int i = cbs.size()-1; i >= 0 ; i--) {
				cbs.get(i).OnRequestCache(this, AKey, val);
				cbs.remove(i);
			}
			this.callbacks.remove(AKey);
		} else {//缓存不存在，使用线程等待直到缓存出现
			GetCacheThread<T> th = new GetCacheThread<T>(ATimeoutMillis, this, AKey);
			th.start();
			try {
				while (th.isAlive()) this.wait(10); // frees the lock, so setCache and the thread can deliver
			} catch (Exception e) {
				
			}
			// After the thread ends the value is read again: it is null if the key never appeared
			// within the timeout, in which case the callbacks received OnRequestCacheTimeout.
			val = getCache(AKey);
		}
		return val;
	}
	
	/* **********************************************************************************/

	/**
	 * 子构造函数，执行从另一个类复制数据
	 * @param ARequest
	 * @return
	 */
	public TRequest copyFrom(TRequest ARequest) {
		// Header and params are filled through their own copyFrom, and the other fields are
		// assigned. The cache and callbacks are not copied, and a null source clears this object.
		if (ARequest != null) {
			this.getHeader().copyFrom(ARequest.getHeader());
			this.categ = ARequest.getCateg();
			this.func = ARequest.getFunc();
			this.productId = ARequest.getProductId();
			this.getParams().copyFrom(ARequest.getParams());
			this.entry = ARequest.getEntry();
			this.proxy = ARequest.getProxy();
		} else {
			this.clear();
		}
		return this;
	}
	public TRequest copyFrom(String AJSONObjectString) {//复制json数据到本类
		JSONObject json = null;
		try {
			json = new JSONObject(AJSONObjectString);
		} catch (JSONException e) {}
		// Text that fails to parse leaves json null, so the object is cleared instead.
		if (json != null) {
			this.copyFrom(json);
		} else {
			this.clear();
		}
		return this;
	}

	/**
	 * 实例方法，执行数据的JSONObject格式的导入 ，通过该方法可以将未从TRequest继承的内部 <br>
	 * 类对象依次导入到本类中
	 * @param json JSONObject实例化的对象
	 * @return 本函数返回一个TRequest对象
	 */
	public TRequest copyFrom(JSONObject json) {
		// Clearing first means any key that is absent or of the wrong type keeps its cleared
		// value; for example {"func":5} leaves func as "". clear also empties the cache and
		// pending callbacks, while entry and proxy keep their earlier values when absent.
		this.clear();
		try {
			if (json.has("header") && json.get("header") instanceof JSONObject) {
				this.getHeader().copyFrom(json.getJSONObject("header"));
			}
			if (json.has("categ") && json.get("categ") instanceof String) {
				this.categ = json.getString("categ");
			}
			if (json.has("func") && json.get("func") instanceof String) {
				this.func = json.getString("func");
			}
			if (json.has("productId")) {
				try {
					// A productId that getLong cannot convert is ignored, leaving 0.
					this.productId = json.getLong("productId");
				} catch (Exception e) {
				}
			}
			if (json.has("params") && json.get("params") instanceof JSONObject) {
				this.getParams().copyFrom(json.getJSONObject("params"));
			}
			if (json.has("entry") && json.get("entry") instanceof String) {
				this.entry = json.getString("entry");
			}
			if (json.has("proxy") && json.get("proxy") instanceof String) {
				this.proxy = json.getString("proxy");
			}
		} catch (JSONException e) {}
		return this;
	}

	/**
	 * 实例方法，执行XML文档内容到本类属性的导入
	 * @param doc XML文档对象
	 * @return 返回对象本身
	 */
	@SuppressWarnings("unchecked")
	public TRequest copyFromXML(Document doc) {
		// Nothing is cleared first: elements that are missing leave the current values, and params
		// values are passed to addVValue on the lists already held.
		Element root = doc.getRootElement();
		Element el, child;
		el = root.getChild("header");
		if (el != null) {
			child = el.getChild("application");
			if (child != null) this.getHeader().setApplication(child.getValue());
			child = el.getChild("channelName");
			if (child != null) this.getHeader().setChannelName(child.getValue());
			child = el.getChild("passportId");
			// passportId text that is not a number is ignored, so the previous value stays.
			if (child != null) { try { this.getHeader().setPassportId(Long.parseLong(child.getValue())); } catch (Exception e) {}}
			child = el.getChild("passportRandCode");
			if (child != null) this.getHeader().setPassportRandCode(child.getValue());
			child = el.getChild("ip");
			if (child != null) this.getHeader().setIp(child.getValue());
		}
		el = root.getChild("categ");
		if (el != null) this.categ = el.getValue();
		el = root.getChild("func");
		if (el != null) this.func = el.getValue();
		el = root.getChild("productId");
		if (el != null) {try {this.productId = Long.parseLong(el.getValue());} catch (Exception e) {}}
		el = root.getChild("entry");
		if (el != null) this.entry = el.getValue();
		el = root.getChild("proxy");
		if (el != null) this.proxy = el.getValue();
		el = root.getChild("params");
		if (el != null) {
			child = el.getChild("nn");
			if (child != null) {
				TList names = this.getParams().getNn();
				// Only <v> children are read, in document order; for example
				// <nn><v>a</v><v>b</v></nn> passes "a" and then "b".
				for (Iterator<Element> iter = child.getChildren("v").iterator(); iter.hasNext();) {
					names.addVValue(iter.next().getValue());
				}
			}
			child = el.getChild("vv");
			if (child != null) {
				TList values = this.getParams().getVv();
				for (Iterator<Element> iter = child.getChildren("v").iterator(); iter.hasNext();) {
					values.addVValue(iter.next().getValue());
				}
			}
			child = el.getChild("cc");
			if (child != null) {
				TList comments = this.getParams().getCc();
				for (Iterator<Element> iter = child.getChildren("v").iterator(); iter.hasNext();) {
					comments.addVValue(iter.next().getValue());
				}
			}
		}
		return this;
	}
	/**
	 * 清空本对象
	 * @return 返回对象本身
	 */
	public TRequest clear() {
		// Empties the cache and callback map without notifying the callbacks. entry, proxy and fix
		// are not reset here.
		this.cache.clear();
		this.callbacks.clear();
		this.getHeader().clear();
		this.categ = "";
		this.func = "";
		this.productId = 0;
		this.getParams().clear();
		return this;
	}
	
	protected THeader header;
	protected String categ;
	protected String func;
	protected long productId;
	protected TInfo params;
	public String entry = "";
	public String proxy = "0";
	public String fix = "";

	public THeader getHeader() {
		// Created on first use, so this returns null only after setHeader stored null.
		if (this.header == null) this.header = new THeader();
		return this.header;
	}
	public TRequest setHeader(THeader value) {
		this.header = value;
		return this;
	}
	public String getCateg() {
		return this.categ;
	}
	public TRequest setCateg(String value) {
		this.categ = value;
		return this;
	}
	public String getFunc() {
		return this.func;
	}
	public TRequest setFunc(String value) {
		this.func = value;
		return this;
	}
	public long getProductId() {
		return this.productId;
	}
	public TRequest setProductId(long value) {
		this.productId = value;
		return this;
	}
	public TInfo getParams() {
		// Created on first use, in the same way as getHeader.
		if (this.params == null) this.params = new TInfo();
		return this.params;
	}
	public TRequest setParams(TInfo value) {
		this.params = value;
		return this;
	}
	public String getEntry() {
		return this.entry;
	}
	public TRequest setEntry(String value) {
		this.entry = value;
		return this;
	}
	public String getProxy() {
		return this.proxy;
	}
	public TRequest setProxy(String value) {
		this.proxy = value;
		return this;
	}
	
	/**
	 * JSONObject形式输出本对象
	 * @return 返回结果为JSONObject 类实例化的对象
	 */
	public JSONObject toJSONObject() {
		// entry, proxy and fix are not exported. An exception stops at that key and returns
		// whatever was put so far.
		JSONObject json = new JSONObject();
		try {
			json.put("header", this.getHeader().toJSONObject());
			json.put("categ", this.categ);
			json.put("func", this.func);
			json.put("productId", this.productId);
			json.put("params", this.getParams().toJSONObject());
		} catch (Exception e) {}
		return json;
	}
	/**
	 * @return 把当前对象转换为json格式字符串
	 */
	public String toJSONString() {
		return this.toJSONObject().toString();
	}
	/**
	 * 把本对象使用UTF-8编码转换为XML字符串
	 * @return 执行转换后的XML字符串
	 */
	public String toXMLString() {
		return this.toXMLString("UTF-8");
	}
	/**
	 * 把本对象按照提供的 ACharset进行编码输出为XML字符串
	 * @param ACharset 编码类型字符串，默认UTF-8
	 * @return 执行转换后的XML字符串
	 */
	public String toXMLString(String ACharset) {
		// categ and func are escaped here, while header and params build their own tagged XML.
		XMLOutputter x = new XMLOutputter();
		String body = this.getHeader().toXMLString("header")
				+ "<categ>" + x.escapeElementEntities(this.categ) + "</categ>"
				+ "<func>" + x.escapeElementEntities(this.func) + "</func>"
				+ "<productId>" + this.productId + "</productId>"
				+ this.getParams().toXMLString("params");
		// ACharset must not be null, since equals is called on it. Only the body is converted, and
		// a failed conversion keeps it unchanged, while the declaration still names ACharset; for
		// example "GBK" yields <?xml version="1.0" encoding="GBK"?><request>...</request>.
		if (!ACharset.equals("UTF-8")){
			try {
				body = ChangeCharset.changeCharset(body, ACharset);
			} catch (Exception e) {}
		}
		return "<?xml version=\"1.0\" encoding=\"" + ACharset + "\"?><request>" + body + "</request>";
	}
}
