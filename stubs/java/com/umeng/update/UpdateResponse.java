// Stand-in for the Umeng update SDK's update info: the latest version the update check found.
package com.umeng.update;

public class UpdateResponse {
	/** versionName of the latest version */
	public String version;
	public String updatelog;
	/** download url */
	public String path;
	/** true when the latest version is newer than the installed one */
	public boolean hasUpdate;
}
