/*
 * Keeps a table of rows, each a name, a value and a comment, held as three parallel TLists that
 * share one index, so row i is entry i of nn, vv and cc. Lookups find an index in one or more
 * lists by indexOf or a linear scan, then read or write that same index in another list. A key
 * that is not found gives -1, which the TList accessors turn into a null read or a write that does
 * nothing. Adding, deleting and clearing touch all three lists together so their lengths stay
 * equal. The table is read from and written as JSON, either as three arrays or as flat name-value
 * or comment-value objects, and can also be written as XML.
 */
package khk.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import khk.tools.ChangeCharset;
import khk.tools.json.JSONArray;
import khk.tools.json.JSONException;
import khk.tools.json.JSONObject;

public class TInfo {
	protected TList nn;
	protected TList vv;
	protected TList cc;
	
	// ************************************************************************************************** //
	//
	// 	복사 관련
	//
	// ************************************************************************************************** //
	public TInfo copyFrom(TInfo AInfo) {
		// A null source empties this table instead of leaving it unchanged; each TList copy reads
		// through getVValue, so a null stored in the source arrives here as an empty string.
		if(AInfo != null) {
			getNn().copyFrom(AInfo.getNn());
			getVv().copyFrom(AInfo.getVv());
			getCc().copyFrom(AInfo.getCc());
		} else
			clear();
		return this;
	}
	
	public TInfo copyFrom(String AJSONObjectString) {
		JSONObject o = null;
		
		// A string that does not parse leaves o null, so the table is emptied rather than keeping
		// its old rows.
		try { o = new JSONObject(AJSONObjectString); } catch(JSONException e) {}
		if(o != null)
			copyFrom(o);
		else
			clear();
		return this;
	}
	
	public TInfo copyFrom(JSONObject o) {
		clear();
		try {
			// clear() above created nn, vv and cc through their getters, so the fields are
			// non-null here; a key that is missing or not an array leaves that list empty, which
			// can leave the three lengths unequal.
			if(o.has("nn") && (o.get("nn") instanceof JSONArray))
				nn.copyFrom(o.getJSONArray("nn"));
			if(o.has("vv") && (o.get("vv") instanceof JSONArray))
				vv.copyFrom(o.getJSONArray("vv"));
			if(o.has("cc") && (o.get("cc") instanceof JSONArray))
				cc.copyFrom(o.getJSONArray("cc"));
		} catch(JSONException e) {}
		return this;
	}
	
	public TInfo copyFromKeyPair(String AJSONObjectString) {
		JSONObject o = null;
		String key;
		
		// Expects a flat object such as {"id":"7"}; each key becomes a row with an empty comment,
		// and a key whose value getString rejects is skipped.
		clear();
		try { o = new JSONObject(AJSONObjectString); } catch(JSONException e) {}
		if(o != null) {
			Iterator<String> keys = o.keys();
			
			while(keys.hasNext()) {
				key = keys.next();
				try { addByName(key, o.getString(key)); } catch(JSONException e) {}
			}
		} else
			return this;
		return this;
	}
	
	public TInfo clear() {
		getNn().getV().clear();
		getVv().getV().clear();
		getCc().getV().clear();
		return this;
	}
	
	
	// ************************************************************************************************** //
	//
	// 	인덱스 반환
	//
	// ************************************************************************************************** //
	public int getLength() { return getNn().getV().size(); }
	
	/**
	 * Each returns the first matching index by equals, or -1 when absent.
	 */
	public int getIndexByName(String AName) { return getNn().getV().indexOf(AName); }
	public int getIndexByValue(String AValue) { return getVv().getV().indexOf(AValue); }
	public int getIndexByComment(String AComment) { return getCc().getV().indexOf(AComment); }
	
	/**
	 * Returns the first row where both fields match, or -1; for rows (a,1) and (a,2), asking for
	 * (a,2) gives 1.
	 */
	public int getIndexByNameValue(String AName, String AValue) {
		List<String> n = getNn().getV();
		List<String> v = getVv().getV();

		for(int i = 0; i < n.size(); i++)
			if(
					(n.get(i).equals(AName))
					&&
					(v.get(i).equals(AValue))
			)
				return i;
		return -1;
	}
	
	public int getIndexByNameComment(String AName, String AComment) {
		List<String> n = getNn().getV();
		List<String> c = getCc().getV();

		for(int i = 0; i < n.size(); i++)
			if(
					(n.get(i).equals(AName))
					&&
					(c.get(i).equals(AComment))
			)
				return i;
		return -1;
	}
	
	public int getIndexByValueComment(String AValue, String AComment) {
		List<String> v = getVv().getV();
		List<String> c = getCc().getV();

		for(int i = 0; i < v.size(); i++)
			if(
					(v.get(i).equals(AValue))
					&&
					(c.get(i).equals(AComment))
			)
				return i;
		return -1;
	}
	
	public int getIndexByNameValueComment(String AName, String AValue, String AComment) {
		List<String> n, v, c;
		
		n = getNn().getV();
		v = getVv().getV();
		c = getCc().getV();
		
		// Any exception during the scan, such as a stored null name or lists of unequal length,
		// gives -1 instead of propagating.
		try {
			for(int i = 0; i < n.size(); i++)
				if(
						(n.get(i).equals(AName))
						&&
						(v.get(i).equals(AValue))
						&&
						(c.get(i).equals(AComment))
				)
					return i;
			return -1;
		} catch(Exception e) {
			return -1;
		}
	}
	
	public String getNameByIndex(int AIndex) { return getNn().getVValue(AIndex); }
	/**
	 * A missing value makes indexOf return -1, which getVValue turns into null; a found row whose
	 * name is null gives an empty string.
	 */
	public String getNameByValue(String AValue) { return getNn().getVValue(getVv().getV().indexOf(AValue)); }
	public String getNameByValueComment(String AValue, String AComment) { return getNn().getVValue(getIndexByValueComment(AValue, AComment)); }
	
	public String getValueByIndex(int AIndex) { return getVv().getVValue(AIndex); }
	public String getValueByName(String AName) { return getVv().getVValue(getNn().getV().indexOf(AName)); }
	public String getValueByNameComment(String AName, String AComment) { return getVv().getVValue(getIndexByNameComment(AName, AComment)); }
	/**
	 * Unlike getValueByName, which stops at the first match, this collects the value of every row
	 * with this name in row order, and gives an empty array when there is none; getVValue turns
	 * stored nulls into empty strings, so equals is called on a non-null string.
	 */
	public String[] getValuesByName(String AName) {
		ArrayList<String> rs = new ArrayList<String>();
		TList names, values;
		
		names = getNn();
		values = getVv();
		for(int i = 0; i < names.getLength(); i++)
			if(names.getVValue(i).equals(AName))
				rs.add(values.getVValue(i));
		return rs.toArray(new String[0]);
	}
	
	public String getCommentByIndex(int AIndex) { return getCc().getVValue(AIndex); }
	public String getCommentByName(String AName) { return getCc().getVValue(getNn().getV().indexOf(AName)); }
	public String getCommentByNameValue(String AName, String AValue) { return getCc().getVValue(getIndexByNameValue(AName, AValue)); }
	
	
	
	// ************************************************************************************************** //
	//
	// 	설정 
	//
	// ************************************************************************************************** //
	
	public TInfo setNameByIndex(int AIndex, String value) { getNn().setVValue(AIndex, value); return this; }
	/**
	 * When a lookup finds nothing the index is -1 and setVValue ignores it, so these setters never
	 * add a row.
	 */
	public TInfo setNameByValue(String AValue, String value) { getNn().setVValue(getVv().getV().indexOf(AValue), value); return this; }
	public TInfo setNameByValueComment(String AValue, String AComment, String value) { getNn().setVValue(getIndexByValueComment(AValue, AComment), value); return this; }
	
	public TInfo setValueByIndex(int AIndex, String value) { getVv().setVValue(AIndex, value); return this; }
	public TInfo setValueByName(String AName, String value) { getVv().setVValue(getNn().getV().indexOf(AName), value); return this; }
	public TInfo setValueByNameComment(String AName, String AComment, String value) { getVv().setVValue(getIndexByNameComment(AName, AComment), value); return this; }
	
	public TInfo setCommentByIndex(int AIndex, String value) { getCc().setVValue(AIndex, value); return this; }
	public TInfo setCommentByName(String AName, String value) { getCc().setVValue(getNn().getV().indexOf(AName),  value); return this; }
	public TInfo setCommentByNameValue(String AName, String AValue, String value) { getCc().setVValue(getIndexByNameValue(AName, AValue),  value); return this; }
	
	
	// ************************************************************************************************** //
	//
	// 	추가
	//
	// ************************************************************************************************** //
	public TInfo add(String AName, String AValue, String AComment) {
		// Appends one entry to each list with no duplicate check, keeping the three lengths equal.
		getNn().addVValue(AName);
		getVv().addVValue(AValue);
		getCc().addVValue(AComment);
		return this;
	}
	
	/**
	 * Updates the first row with this name or appends a new one; on an existing row this
	 * two-argument form resets the comment to an empty string, while the three-argument form sets
	 * it to AComment.
	 */
	public TInfo addByName(String AName, String AValue) {
		int index = getNn().getV().indexOf(AName);
		
		if(index == -1) {
			add(AName, AValue, "");
		} else {
			getVv().setVValue(index, AValue);
			getCc().setVValue(index, "");
		}
		return this;
	}
	
	public TInfo addByName(String AName, String AValue, String AComment) {
		int index = getNn().getV().indexOf(AName);
		
		if(index == -1) {
			add(AName, AValue, AComment);
		} else {
			getVv().setVValue(index, AValue);
			getCc().setVValue(index, AComment);
		}
		return this;
	}
	
	/**
	 * The addBy methods share one pattern: match the first row on the fields in the method name,
	 * append all three when there is no match, and otherwise overwrite only the other fields. For
	 * example, addByValue("b","1","c") on the single row (a,1,x) leaves one row (b,1,c).
	 */
	public TInfo addByValue(String AName, String AValue, String AComment) {
		int index = getVv().getV().indexOf(AValue);
		
		if(index == -1) {
			add(AName, AValue, AComment);
		} else {
			getNn().setVValue(index, AName);
			getCc().setVValue(index, AComment);
		}
		return this;
	}
	
	public TInfo addByComment(String AName, String AValue, String AComment) {
		int index = getCc().getV().indexOf(AComment);
		
		if(index == -1) {
			add(AName, AValue, AComment);
		} else {
			getNn().setVValue(index, AName);
			getVv().setVValue(index, AValue);
		}
		return this;
	}
	
	public TInfo addByNameValue(String AName, String AValue, String AComment) {
		int index = getIndexByNameValue(AName, AValue);
		
		if(index == -1) {
			add(AName, AValue, AComment);
		} else {
			getCc().setVValue(index, AComment);
		}
		return this;
	}
	
	public TInfo addByNameComment(String AName, String AValue, String AComment) {
		int index = getIndexByNameComment(AName, AComment);
		
		if(index == -1) {
			add(AName, AValue, AComment);
		} else {
			getVv().setVValue(index, AValue);
		}
		return this;
	}
	
	public TInfo addByValueComment(String AName, String AValue, String AComment) {
		int index = getIndexByValueComment(AValue, AComment);
		
		if(index == -1) {
			add(AName, AValue, AComment);
		} else {
			getNn().setVValue(index, AName);
		}
		return this;
	}
	
	/**
	 * With all three fields matched there is nothing left to overwrite, so an identical row is
	 * left alone and only a new triple is appended.
	 */
	public TInfo addByNameValueComment(String AName, String AValue, String AComment) {
		int index = getIndexByNameValueComment(AName, AValue, AComment);
		
		if(index == -1)
			add(AName, AValue, AComment);
		return this;
	}
	
	
	// ************************************************************************************************** //
	//
	// 	제거
	//
	// ************************************************************************************************** //
	public TInfo del(int AIndex) {
		// Only the name list's size is checked, so an index outside it, including -1 from a failed
		// lookup, does nothing.
		if((AIndex >= 0) && (AIndex < getNn().getV().size())) {
			getNn().delVValue(AIndex);
			getVv().delVValue(AIndex);
			getCc().delVValue(AIndex);
		}
		return this;
	}
	
	/**
	 * On an empty table the index is -1 and nothing is removed.
	 */
	public TInfo delLast() { del(getNn().getV().size() - 1); return this; }
	
	public TInfo delByName(String AName) { del(getNn().getV().indexOf(AName)); return this; }
	public TInfo delByValue(String AValue) { del(getVv().getV().indexOf(AValue)); return this; }
	public TInfo delByComment(String AComment) { del(getCc().getV().indexOf(AComment)); return this; }
	
	public TInfo delByNameValue(String AName, String AValue) { del(getIndexByNameValue(AName, AValue)); return this; }
	public TInfo delByNameComment(String AName, String AComment) { del(getIndexByNameComment(AName, AComment)); return this; }
	public TInfo delByValueComment(String AValue, String AComment) { del(getIndexByValueComment(AValue, AComment)); return this; }
	public TInfo delByNameValueComment(String AName, String AValue, String AComment) { del(getIndexByNameValueComment(AName, AValue, AComment)); return this; }
	
	
	// ************************************************************************************************** //
	//
	// 	속성 접근
	//
	// ************************************************************************************************** //
	public TList getNn() {
		// The field is created on first call and may be null before that, so the other methods
		// reach it through this getter.
		if(nn == null) nn = new TList();
		return nn;
	}
	
	public TList getVv() {
		if(vv == null) vv = new TList();
		return vv;
	}
	
	public TList getCc() {
		if(cc == null) cc = new TList();
		return cc;
	}
	

	// ************************************************************************************************** //
	//
	// 	기타
	//
	// ************************************************************************************************** //
	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		
		// Builds {"nn":[...],"vv":[...],"cc":[...]}, the shape copyFrom(JSONObject) reads back; an
		// exception is swallowed and the object keeps whatever was put before it.
		try {
			o.put("nn", getNn().toJSONArray());
			o.put("vv", getVv().toJSONArray());
			o.put("cc", getCc().toJSONArray());
		} catch(Exception e) {}
		return o;
	}
	
	public String toJSONString() {
		return toJSONObject().toString();
	}
	
	public String toJSONStringNameValuePair() {
		JSONObject o = new JSONObject();
		
		try {
			JSONArray names = getNn().toJSONArray();
			JSONArray values = getVv().toJSONArray();
			Object name;
			Object value;
			
			// The loop runs over the names and builds a flat object keyed by name, the shape
			// copyFromKeyPair reads; a row with a null name is skipped, a null value is written as
			// an empty string, and an exception stops the loop and keeps the pairs added so far.
			for(int i = 0; i < names.length(); i++) {
				name = names.get(i);
				value = values.get(i);
				if(name != null)
					o.put(name.toString(), (value == null) ? "" : value.toString());
			}
		} catch(Exception e) {}
		return o.toString();
	}
	
	public String toJSONStringCommentValuePair() {
		JSONObject o = new JSONObject();
		
		try {
			JSONArray names = getNn().toJSONArray();
			JSONArray comments = getCc().toJSONArray();
			JSONArray values = getVv().toJSONArray();
			Object name;
			Object comment;
			Object value;
			
			for(int i = 0; i < comments.length(); i++) {
				name = names.get(i);
				comment = comments.get(i);
				value = values.get(i);
				// The key is the comment, falling back to the name when the comment is null or
				// empty, and a row where both are empty is skipped; for example (id,7,"") gives
				// "id":"7" and (id,7,User ID) gives "User ID":"7".
				if((comment == null) || (comment.equals(""))) comment = name;
				if((comment != null) && (!comment.equals("")))
					o.put(comment.toString(), (value == null) ? "" : value.toString());
			}
		} catch(Exception e) {}
		return o.toString();
	}
	
	public String toXMLString(String rootName) {
		return toXMLString("UTF-8", rootName);
	}
	
	public String toXMLString(String ACharset, String rootName) {
		// Each list is rendered in UTF-8 and the joined string is converted once below, giving for
		// example <root><nn><v>a</v></nn><vv><v>1</v></vv><cc><v></v></cc></root>.
		String s = getNn().toXMLString("nn") + getVv().toXMLString("vv") + getCc().toXMLString("cc");
		
		// A failed conversion leaves the UTF-8 string unchanged; a null or empty rootName leaves
		// out the outer element.
		if(!ACharset.equals("UTF-8")) {
			try {
				s = ChangeCharset.changeCharset(s, ACharset);
			} catch(Exception e) {}
		}
		if((rootName != null) && !rootName.equals("")) s = "<" + rootName + ">" + s + "</" + rootName + ">";
		return s;
	}
}
