// Stand-in for the Umeng update SDK's result callback (see UmengUpdateAgent for the status codes).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
