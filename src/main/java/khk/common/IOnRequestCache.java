/*
 * Callback pair for a cache group: one delivers a cached value of type T, the other reports a
 * timeout.
 */
package khk.common;

public interface IOnRequestCache<T> {
	public void OnRequestCache(TRequest ARequest, String ACacheGroup, T ACacheV);
	public void OnRequestCacheTimeout(TRequest ARequest, String ACacheGroup);
}
