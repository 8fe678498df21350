package paysrv;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import khk.tools.json.JSONArray;
import khk.tools.json.JSONObject;

/**
 * The replacement server's state, in memory: tables of rows (each row a map of strings) loaded
 * from the data file, where each top-level key names a table; plus the open sessions. Callers hold
 * the Store.class lock (PayServer.answer does).
 */
public class Store {

	static final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	/** passportId -> {passportRandCode, customer id} */
	static final Map<Long, String[]> sessions = new HashMap<Long, String[]>();
	/** mobile -> {SMS check code, expiry millis} */
	static final Map<String, String[]> codes = new HashMap<String, String[]>();
	static final Random random = new Random();
	static long nextId = 1000;

	static void load(Path file) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
		for (Iterator<String> names = data.keys(); names.hasNext();) {
			String name = names.next();
			JSONArray rows = data.getJSONArray(name);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = (JSONObject) rows.get(i);
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (Iterator<String> keys = row.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, row.getString(key));
				}
				table(name).add(map);
			}
		}
	}

	/** The rows of a table; an empty table when none was loaded. */
	static List<Map<String, String>> table(String name) {
		if (!tables.containsKey(name)) tables.put(name, new ArrayList<Map<String, String>>());
		return tables.get(name);
	}

	/** The first row of a table whose key holds the value, or null. */
	static Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(key))) return row;
		}
		return null;
	}

	/** A new number, unique in this server's life. */
	static String newId() {
		return String.valueOf(++nextId);
	}

	/** Opens a session for the customer: {passportId, passportRandCode}. */
	static String[] login(Map<String, String> customer) {
		long passportId = 100000 + random.nextInt(900000);
		while (sessions.containsKey(passportId)) passportId++;
		String randCode = Long.toHexString(random.nextLong());
		sessions.put(passportId, new String[] { randCode, customer.get("id") });
		return new String[] { String.valueOf(passportId), randCode };
	}

	/** The customer of an open session whose rand code matches, or null. */
	static Map<String, String> session(long passportId, String randCode) {
		String[] session = sessions.get(passportId);
		if (session == null || !session[0].equals(randCode)) return null;
		return find("customers", "id", session[1]);
	}
}
