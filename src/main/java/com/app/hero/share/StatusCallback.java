/*
 * Handles the result of a Tencent status post by printing the failure message, or a success
 * notice, to standard output and nothing more.
 */
package com.app.hero.share;

import com.tencent.tauth.http.Callback;

@SuppressWarnings("unused")
final class StatusCallback implements Callback {

	private RecordShareTask owner;
	
	StatusCallback(RecordShareTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFail(int ret, String msg) {
		System.out.println("**************tencentStatusCallback onFail" + "：" + msg);
	}
	
	@Override
	public final void onSuccess(Object obj) {
		System.out.println("**************tencentStatusCallback onSuccess");
	}
}
