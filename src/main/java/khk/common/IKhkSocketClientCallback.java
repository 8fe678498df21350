/*
 * Hooks that KhkSocketClient.Send calls for each request; each hook gets a one-element array whose
 * element 0 it may replace.
 */
package khk.common;

public interface IKhkSocketClientCallback {
	public void OnInitDesKey(int sendTag, String[] AKey);
	public void OnBeforeSend(int sendTag, KhkSocketClientReceiveInfo AInfo, String[] Adata);
	public void OnAfterReceived(int sendTag, KhkSocketClientReceiveInfo AInfo, String[] Adata);
}
