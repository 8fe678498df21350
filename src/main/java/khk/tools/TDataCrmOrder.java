/*
 * Keeps pending orders in a private SQLite database, creating the crm_order table on first use.
 * insert and delete work one row at a time. querySimple returns one page of matching rows, newest
 * first, together with PageInfo counts. The public refresh flag is only stored here for list
 * screens to read.
 */
package khk.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ORM.TOrder;
import com.talvafen.PageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 本地购物车：未支付的订单存在手机的 SQLite 里
 */
public class TDataCrmOrder {

	private static final String TABLE = "crm_order";

	/** 购物车列表显示时是否重新读取 */
	public boolean refresh = true;

	private SQLiteDatabase db;

	public TDataCrmOrder(Context context) {
		db = context.openOrCreateDatabase("crm_order.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets every construction run this statement without failing once the table
		// exists.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (fiOrderId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " fiOrderType INTEGER, ffOrderMoney REAL, fsOrderDesc TEXT, fsOrderInfo TEXT, fdOrderCreatetime INTEGER)");
	}

	/**
	 * @return 新订单的 fiOrderId，失败为-1
	 */
	public long insert(TOrder order) {
		ContentValues values = new ContentValues();
		values.put("fiOrderType", order.getFiOrderType());
		values.put("ffOrderMoney", order.getFfOrderMoney());
		values.put("fsOrderDesc", order.getFsOrderDesc());
		values.put("fsOrderInfo", order.getFsOrderInfo());
		// The id is left out so AUTOINCREMENT assigns it. The date is stored as epoch
		// milliseconds, which querySimple turns back into a Date.
		values.put("fdOrderCreatetime", order.getFdOrderCreatetime().getTime());
		return db.insert(TABLE, null, values);
	}

	/**
	 * @return 删除的行数
	 */
	public int delete(TOrder order) {
		// Rows are matched only on fiOrderId, so the order must carry an id from insert or
		// querySimple.
		return db.delete(TABLE, "fiOrderId = ?", new String[] { String.valueOf(order.getFiOrderId()) });
	}

	/**
	 * 分页查询，新订单在前
	 * @param where 列名和要等于的值，空时查全部
	 * @param pageNo 从1开始的页号
	 * @return {PageInfo, List<TOrder>}
	 */
	public Object[] querySimple(Map<String, String> where, int pageNo, int pageSize) {
		StringBuilder selection = new StringBuilder();
		// Builds "a = ? AND b = ?" from the keys. An empty map gives an empty selection, which
		// counts and reads every row.
		for (String column : where.keySet()) {
			selection.append(selection.length() == 0 ? "" : " AND ").append(column).append(" = ?");
		}
		// Placeholders are bound by position, so the keys and values must come out of the map in
		// the same order.
		String[] args = where.values().toArray(new String[0]);
		PageInfo pageInfo = new PageInfo();
		pageInfo.pageNo = pageNo;
		pageInfo.pageSize = pageSize;
		pageInfo.totalRecords = (int) DatabaseUtils.queryNumEntries(db, TABLE, selection.toString(), args);
		// Ceiling division: 23 rows at page size 10 give 3 pages. pageSize must be above zero.
		pageInfo.totalPage = (pageInfo.totalRecords + pageSize - 1) / pageSize;
		List<TOrder> list = new ArrayList<TOrder>();
		// The limit is "offset,count": page 3 of size 10 asks for "20,10". Rows with the same
		// creation time fall back to the larger id first.
		Cursor c = db.query(TABLE, new String[] { "fiOrderId", "fiOrderType", "ffOrderMoney", "fsOrderDesc", "fsOrderInfo", "fdOrderCreatetime" },
				selection.toString(), args, null, null, "fdOrderCreatetime DESC, fiOrderId DESC", (pageNo - 1) * pageSize + "," + pageSize);
		while (c.moveToNext()) {
			// Columns are read by their position in the projection above, so the two must stay in
			// step.
			list.add(new TOrder(c.getInt(0), c.getInt(1), c.getFloat(2), c.getString(3), c.getString(4), new Date(c.getLong(5))));
		}
		c.close();
		return new Object[] { pageInfo, list };
	}
}
