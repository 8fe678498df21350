/*
 * Thin wrapper over org.json.JSONObject. Getters catch the library's unchecked exception and
 * rethrow this package's checked JSONException with the same message. get and put pass values
 * through wrap and unwrap. JSONArray uses the same two helpers, so nested structures move between
 * the two type families in both directions.
 */
package khk.tools.json;

import java.util.Iterator;

/**
 * JSON对象，交给 org.json 处理；取出的对象和数组换成本包的类型
 */
public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/**
	 * Library objects and arrays become wrappers around the same instances. Anything else, such as
	 * strings, numbers or org.json.JSONObject.NULL, passes through.
	 */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) value);
		return value;
	}

	/**
	 * Reverses wrap before a value is stored, so org.json only ever holds its own types.
	 */
	static Object unwrap(Object value) {
		if (value instanceof JSONObject) return ((JSONObject) value).json;
		if (value instanceof JSONArray) return ((JSONArray) value).array;
		return value;
	}

	public boolean has(String name) {
		return json.has(name);
	}

	public Object get(String name) throws JSONException {
		try {
			// A missing name makes org.json throw, which becomes JSONException here; use has to
			// test for a name first.
			return wrap(json.get(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String name) throws JSONException {
		try {
			return json.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Values that org.json cannot convert to a number raise JSONException.
	 */
	public int getInt(String name) throws JSONException {
		try {
			return json.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public long getLong(String name) throws JSONException {
		try {
			return json.getLong(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * The value is stored unwrapped, and anything org.json refuses raises JSONException. Returns
	 * this for chaining.
	 */
	public JSONObject put(String name, Object value) throws JSONException {
		try {
			json.put(name, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	/**
	 * Iterates the names of the underlying object directly.
	 */
	public Iterator<String> keys() {
		return json.keys();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
