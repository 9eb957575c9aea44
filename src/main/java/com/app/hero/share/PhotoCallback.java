/*
 * Handles the result of a Tencent photo upload by printing the failure code and message, or a
 * success notice, to standard output and nothing more.
 */
package com.app.hero.share;

import com.tencent.tauth.http.Callback;

@SuppressWarnings("unused")
final class PhotoCallback implements Callback {

	private RecordShareTask owner;
	
	PhotoCallback(RecordShareTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFail(int ret, String msg) {
		System.out.println("***********************tencentPhotoback onFail msg:" + msg + ",ret:" + ret);
	}

	@Override
	public final void onSuccess(Object obj) {
		System.out.println("**************tencentPhotoback onSuccess");
	}
}
