/*
 * Checked exception carrying only the message of the org.json error it replaces; the original
 * exception is not kept as its cause.
 */
package khk.tools.json;

/**
 * 数据格式错误：org.json 的异常在这里换成本包的受检异常
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
