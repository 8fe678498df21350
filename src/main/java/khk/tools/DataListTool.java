/*
 * Maps bank-type codes to display names and drawable ids through a fixed table searched linearly.
 * It also maps bill-type codes to names from the recharge_jf_type string array. Unknown codes give
 * 0 or "" instead of throwing.
 */
package khk.tools;

import android.content.Context;

import com.talvafen.R;

/**
 * 银行类型代码和缴费类型代码对应的名称与图标
 */
public class DataListTool {

	/** 代码、名称、图标；"2"为平台支付卡，"99"为银联，其余为可绑定的银行 */
	private static final Object[][] banks = {
			{ "1", "中国银行", R.drawable.bank_zgyh },
			{ "2", "平台支付卡", R.drawable.bank_khkzfk },
			{ "4", "建设银行", R.drawable.bank_jsyh },
			{ "5", "广发银行", R.drawable.bank_gfyh },
			{ "6", "中信银行", R.drawable.bank_zxyh },
			{ "7", "民生银行", R.drawable.bank_msyh },
			{ "8", "浦发银行", R.drawable.bank_pfyh },
			{ "9", "招商银行", R.drawable.bank_zsyh },
			{ "10", "银联在线", R.drawable.bank_unipay },
			{ "99", "银联", R.drawable.bank_unipay } };

	private Context context;

	public DataListTool(Context context) {
		this.context = context;
	}

	private Object[] bank(String bankType) {
		for (Object[] bank : banks) {
			// Codes compare as strings, so "01" does not match "1", and a null bankType matches
			// nothing.
			if (bank[0].equals(bankType)) return bank;
		}
		return null;
	}

	/** 是否为可绑定的银行卡（平台支付卡、银联和其他绑定不是） */
	public boolean isBank(String bankType) {
		// True for every code in the table except "2" and "99", so "10" counts; unknown codes do
		// not.
		return bank(bankType) != null && !"2".equals(bankType) && !"99".equals(bankType);
	}

	/** @return 银行图标，未知代码为0 */
	public int getBankLogo(String bankType) {
		Object[] bank = bank(bankType);
		return bank == null ? 0 : (Integer) bank[2];
	}

	/** @return 银行名称，未知代码为"" */
	public String getBankName(String bankType) {
		Object[] bank = bank(bankType);
		return bank == null ? "" : (String) bank[1];
	}

	/** @return 缴费类型名称，类型"1"起对应 recharge_jf_type 的各项 */
	public String getItemName(String itemType) {
		String[] names = context.getResources().getStringArray(R.array.recharge_jf_type);
		try {
			// Codes are 1-based: "3" gives names[2]. Non-numeric, null, zero and past-the-end
			// codes fall into the catch and give "".
			return names[Integer.parseInt(itemType) - 1];
		} catch (Exception e) {
			return "";
		}
	}
}
