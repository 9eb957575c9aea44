// Stands in for the result callback of the QQ open-platform SDK (com.tencent.tauth), not on Maven Central.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
