/*
 * Result holder whose code, mode and URL start at -1, -1 and empty, and whose headers start null.
 */
package com.quamevan.player.common.download;

import java.util.Map;

public class ParseWebResult {
	public int mRetCode;
	public int mTaskMode;
	public String mRealUrl;
	public Map<?, ?> mHttpHeaders;
	public ParseWebResult(){
		mRetCode = -1;
		mTaskMode = -1;
		mRealUrl = "";
	}
}
