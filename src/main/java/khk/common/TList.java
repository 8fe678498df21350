/*
 * Wraps an ArrayList of strings, created on first use, with index-checked access: a read outside
 * the range returns null, and a write or delete outside it does nothing. The list can be replaced
 * from another TList or from a JSON array, and written out as a JSON array or as a run of <v> XML
 * elements.
 */
package khk.common;

import java.util.ArrayList;
import java.util.List;

import khk.tools.ChangeCharset;
import khk.tools.json.JSONArray;
import khk.tools.json.JSONException;

import org.jdom.output.XMLOutputter;

public class TList {
	protected List<String> v;
	
	// ************************************************************************************************** //
	//
	// 	복사 관련
	//
	// ************************************************************************************************** //	
	public TList copyFrom(TList AList) {
		// Clearing first means a null source leaves this list empty; values go through getVValue,
		// so stored nulls arrive as empty strings.
		clear();
		if(AList != null) {
			for(int i = 0; i < AList.getLength(); i++)
				v.add(AList.getVValue(i));
		} else
			return this;
		return this;
	}
	
	public TList copyFrom(String AJSONArrayString) {
		JSONArray o = null;
		
		try { o = new JSONArray(AJSONArrayString); } catch(JSONException e) {}
		if(o != null)
			copyFrom(o);
		else
			clear();
		return this;
	}
	
	public TList copyFrom(JSONArray a) {
		clear();
		for(int i = 0; i < a.length(); i++) {
			try {
	    		// An element that getString rejects is kept as a null entry, so positions still
	    		// line up with the array.
	    		v.add(a.getString(i));
	    	} catch(JSONException e) {
	    		v.add(null);
	    	}
		}
		return this;
	}
	
	public TList clear() {
		getV().clear();
		return this;
	}
	
	// ************************************************************************************************** //
	//
	// 	속성 접근
	//
	// ************************************************************************************************** //
	public int getLength() {
		return getV().size();
	}
	
	public int getVIndex(String AValue) {
		return getV().indexOf(AValue);
	}
	
	public String getVValue(int AIndex) {
		String s;
		
		// An index out of range, including -1 from indexOf, gives null, while a stored null gives
		// an empty string; for the list ["a", null], index 1 gives "" and index 2 gives null.
		if((AIndex < 0) || (AIndex >= getV().size()))
			s = null;
		else
		{
			s = getV().get(AIndex);
			if(s == null) s = "";
		}
		return s;
	}
	
	public TList addVValue(String AValue) {
		getV().add(AValue);
		return this;
	}
	
	public void setVValue(int AIndex, String AValue) {
		if((AIndex >= 0) && (AIndex < getV().size()))
			getV().set(AIndex, AValue);
	}
	
	public void delVValue(int AIndex) {
		if((AIndex >= 0) && (AIndex < getV().size()))
			getV().remove(AIndex);
	}
	
	public List<String> getV() {
		if(v == null) v = new ArrayList<String>();
		return v;
	}
	

	// ************************************************************************************************** //
	//
	// 	기타
	//
	// ************************************************************************************************** //
	public JSONArray toJSONArray() {
		JSONArray a = new JSONArray();
		
		// getLength has already created v, so the field is non-null in the loop; stored nulls go
		// into the array as they are.
		for(int i = 0; i < getLength(); i++)
			a.put(v.get(i));
		return a;
	}
	
	public String toJSONString() {
		return toJSONArray().toString();
	}
	
	public String toXMLString(String rootName) {
		return toXMLString("UTF-8", rootName);
	}
	
	public String toXMLString(String ACharset, String rootName) {
		String s = "";
		XMLOutputter x = new XMLOutputter();
		
		// Each item becomes <v>item</v>, escaped, with null written as empty. For example, ["a&b",null]
		// gives <v>a&amp;b</v><v></v>.
		for(int i = 0; i < getLength(); i++) s += "<v>" + x.escapeElementEntities(getVValue(i)) + "</v>";
		// A failed conversion leaves the string as built.
		if(!ACharset.equals("UTF-8")) {
			try {
				s = ChangeCharset.changeCharset(s, ACharset);
			} catch(Exception e) {}
		}
		if((rootName != null) && !rootName.equals("")) s = "<" + rootName + ">" + s + "</" + rootName + ">";
		return s;
	}
}
