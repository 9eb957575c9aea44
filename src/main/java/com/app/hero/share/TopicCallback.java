/*
 * Relays a Tencent topic post's result to the owning RecordShareTask, passing its record name and
 * share type to its failure or success report, unless the task was cancelled.
 */
package com.app.hero.share;

import com.tencent.tauth.http.Callback;

final class TopicCallback implements Callback {

	private RecordShareTask owner;
	
	TopicCallback(RecordShareTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFail(int ret, String msg) {
		// A cancelled task gets no report.
		if (owner.cancelled) {
			return;
		}
		System.out.println("*********************** tencentTopicCallback onFail msg:" + msg + ",ret:" + ret);
		owner.reportShareFailure(owner.recordName, owner.shareType);
	}
	
	@Override
	public final void onSuccess(Object obj) {
		if (owner.cancelled) {
			return;
		}
		System.out.println("**************tencentTopicCallback onSuccess");
		owner.reportShareSuccess(null, null, owner.recordName, owner.shareType);
	}
}
