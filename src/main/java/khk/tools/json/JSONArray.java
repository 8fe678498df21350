/*
 * Thin wrapper over org.json.JSONArray. It turns library exceptions into this package's checked
 * JSONException. Through JSONObject.wrap and unwrap, it hands out nested values as this package's
 * types while storing the library's types underneath.
 */
package khk.tools.json;

/**
 * JSON数组，交给 org.json 处理
 */
public class JSONArray {

	final org.json.JSONArray array;

	public JSONArray() {
		array = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			array = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Stores the given array without copying it.
	 */
	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public Object get(int index) throws JSONException {
		try {
			// Nested objects and arrays come back wrapped; other values are returned as org.json
			// gives them.
			return JSONObject.wrap(array.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(int index) throws JSONException {
		try {
			return array.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(int index) throws JSONException {
		try {
			return new JSONArray(array.getJSONArray(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray put(Object value) {
		// Wrapped values are stored in their org.json form, so toString serialises them as JSON.
		array.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
