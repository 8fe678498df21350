/*
 * Holds a response: a code and message, a row count, two TInfo blocks (addits and fields) and a
 * list of data rows, each a TList. It is filled from another response or from JSON and written
 * back out as JSON or XML. fields serves as the column header for the rows: a column index found
 * by name or value in fields selects which value to read from a row. clear resets the response to
 * code "0", an empty message, a zero count and empty blocks and rows.
 */
package khk.common;

import java.util.ArrayList;
import java.util.List;

import khk.tools.ChangeCharset;
import khk.tools.json.JSONArray;
import khk.tools.json.JSONException;
import khk.tools.json.JSONObject;

import org.jdom.output.XMLOutputter;

public class TResponse {
	protected String code;
	protected String msg;
	protected int count;
	protected TInfo addits;
	protected TInfo fields;
	protected List<TList> data;

	/**
	 * The data list is rebuilt with a new TList for each source row, filled by copyFrom. A null
	 * source clears this response.
	 */
	public TResponse copyFrom(TResponse AResponse) {
		if (AResponse != null) {
			this.code = AResponse.getCode();
			this.msg = AResponse.getMsg();
			this.count = AResponse.getCount();
			this.getAddits().copyFrom(AResponse.getAddits());
			this.getFields().copyFrom(AResponse.getFields());
			List<TList> list = AResponse.getData();
			this.getData().clear();
			for (int i = 0; i < list.size(); i++) {
				this.data.add(new TList().copyFrom(list.get(i)));
			}
		} else {
			this.clear();
		}
		return this;
	}

	/**
	 * Raw text last passed to copyFrom(String), kept even when it is null or empty.
	 */
	public String allMessage ;
	public TResponse copyFrom(String AJSONObjectString) {
		// Fallback used when the input is null or empty; it parses to code "-1", a
		// connection-error message, a zero count and empty blocks.
		String JSONObjectString = "{\"count\":0,\"data\":[],\"addits\":{\"vv\":[],\"nn\":[],\"cc\":[]},\"code\":\"-1\",\"msg\":\"连接错误！\",\"fields\":{\"vv\":[],\"nn\":[],\"cc\":[]}}";
		JSONObject json = null;
		try {
			if (!"".equals(AJSONObjectString) && AJSONObjectString != null) {
				JSONObjectString = AJSONObjectString;
			}
			allMessage=AJSONObjectString;
			json = new JSONObject(JSONObjectString);
		} catch (JSONException e) {
		}
		// When the text fails to parse, the response is cleared, so code becomes "0", not "-1".
		if (json != null) {
			this.copyFrom(json);
		} else {
			this.clear();
		}
		return this;
	}
	
	public TResponse copyFrom(JSONObject json) {
		// Cleared first, so keys that are missing or of the wrong type keep their defaults. count
		// is taken only when it parsed as an Integer, so "count":"3" leaves 0, and count is never
		// recalculated from data.
		this.clear();
		try {
			if (json.has("code") && json.get("code") instanceof String) {
				this.code = json.getString("code");
			}
			if (json.has("msg") && json.get("msg") instanceof String) {
				this.msg = json.getString("msg");
			}
			if (json.has("count") && (json.get("count") instanceof Integer)) {
				this.count = json.getInt("count");
			}
			if (json.has("addits") && json.get("addits") instanceof JSONObject) {
				// addits and fields are non-null here because clear created them.
				this.addits.copyFrom(json.getJSONObject("addits"));
			}
			if (json.has("fields") && json.get("fields") instanceof JSONObject) {
				this.fields.copyFrom(json.getJSONObject("fields"));
			}
			if (json.has("data") && (json.get("data") instanceof JSONArray)) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					// An element that is not an array still adds an empty row, so row indexes
					// match array positions.
					if (array.get(i) instanceof JSONArray) {
						this.data.add(new TList().copyFrom(array.getJSONArray(i)));
					} else {
						this.data.add(new TList());
					}
				}
			}
		} catch (JSONException e) {
		}
		return this;
	}
	
	public TResponse() {
		this.clear();
	}
	
	public TResponse clear() {
		this.code = "0";
		this.msg = "";
		this.count = 0;
		this.getAddits().clear();
		this.getFields().clear();
		this.getData().clear();
		return this;
	}
	

	/**
	 * Appends an empty row and raises count by one; copyFrom and setCount set count without adding
	 * rows.
	 */
	public TList addDataRow() {
		TList row = new TList();
		this.getData().add(row);
		this.count ++;
		return row;
	}
	public TList getDataRow(int AIndex) {
		if (AIndex >= 0 && AIndex < this.getData().size()) {
			return this.getData().get(AIndex);
		} else {
			return null;
		}
	}
	
	public TList getRowByDataValue(int AFieldIndex, String AValue) {
		// The column index is checked against the number of fields, not against each row's length.
		// Returns the first row whose value at that column equals AValue, or null.
		if (AFieldIndex >= 0 && AFieldIndex < this.getFields().getLength() ) {
			List<TList> rows = this.getData();
			TList row;
			for (int i = 0; i < rows.size(); i++) {
				row = rows.get(i);
				if (row.getVValue(AFieldIndex).equals(AValue)) {
					return row;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	/**
	 * 查询一个行的字段值，参数：行索引，列索引
	 */
	public String getDataValueByFieldIndex(int ARowIndex, int AFieldIndex) {
		TList row = this.getDataRow(ARowIndex);
		return (row == null ? null : row.getVValue(AFieldIndex));
	}
	/**
	 * 查询一个行的字段值，参数：行索引，列名称
	 */
	public String getDataValueByFieldName(int ARowIndex, String AFieldName) {
		TList row = this.getDataRow(ARowIndex);
		// The column index comes from looking up AFieldName among the field names.
		return (row == null ? null : row.getVValue(this.getFields().getIndexByName(AFieldName)));
	}
	/**
	 * 查询一个行的字段值，参数：行索引，列值
	 */
	public String getDataValueByFieldValue(int ARowIndex, String AFieldName) {
		TList row = this.getDataRow(ARowIndex);
		// Here the column index is found by matching the argument against the values held in
		// fields, through getIndexByValue.
		return (row == null ? null : row.getVValue(this.getFields().getIndexByValue(AFieldName)));
	}
	

	public String getCode() {
		return this.code;
	}
	public void setCode(String value) {
		this.code = value;
	}
	public String getMsg() {
		return this.msg;
	}
	public void setMsg(String value) {
		this.msg = value;
	}
	public int getCount() {
		return this.count;
	}
	public void setCount(int value) {
		this.count = value;
	}
	public TInfo getAddits() {
		if (this.addits == null) this.addits = new TInfo();
		return this.addits;
	}
	public void setAddits(TInfo value) {
		this.addits = value;
	}
	public TInfo getFields() {
		if (this.fields == null) this.fields = new TInfo();
		return this.fields;
	}
	public void setFields(TInfo value) {
		this.fields = value;
	}
	public List<TList> getData() {
		if (this.data == null) this.data = new ArrayList<TList>();
		return this.data;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", this.code);
			json.put("msg", this.msg);
			json.put("count", this.count);
			json.put("addits", this.getAddits().toJSONObject()) ;
			json.put("fields", this.getFields().toJSONObject()) ;
			// Rows become nested arrays under "data", the same shape that copyFrom(JSONObject)
			// reads.
			JSONArray array = new JSONArray();
			List<TList> rows = this.getData();
			for (int i = 0; i < rows.size(); i++) {
				array.put(rows.get(i).toJSONArray());
			}
			json.put("data", array);
		} catch (Exception e) {}
		return json;
	}
	public String toJSONString() {
		return this.toJSONObject().toString();
	}
	public String toXMLString() {
		return this.toXMLString("UTF-8");
	}
	public String toXMLString(String ACharset) {
		XMLOutputter x = new XMLOutputter();
		String body = "<code>" + x.escapeElementEntities(this.code) + "</code>" +
				"<msg>" + x.escapeElementEntities(this.msg) + "</msg>" +
				"<count>" + this.count + "</count>" +
				this.getAddits().toXMLString("addits") + 
				this.getFields().toXMLString("fields");
		List<TList> rows = this.getData();
		for (int i = 0; i < rows.size(); i++) {
			// Each row is written as its own element named data, one after another.
			body += rows.get(i).toXMLString("data");
		}
		// ACharset must not be null. A failed conversion keeps the body unchanged, while the
		// declaration still names ACharset.
		if (!ACharset.equals("UTF-8")){
			try {
				body = ChangeCharset.changeCharset(body, ACharset);
			} catch (Exception e) {}
		}
		return "<?xml version=\"1.0\" encoding=\"" + ACharset + "\"?><response>" + body + "</response>";
	}
}
