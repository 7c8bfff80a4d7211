// Stand-in for afinal's AjaxCallBack (the afinal library can't be had): the callback of FinalHttp.post.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
