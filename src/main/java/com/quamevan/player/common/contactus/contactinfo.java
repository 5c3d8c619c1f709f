/*
 * Holds one contact entry's fields, each defaulting to an empty string.
 */
package com.quamevan.player.common.contactus;

public class contactinfo {

	public String mImageUrl = "";
	public String mCaption = "";
	public String mStartup_code = "";
	public String mMemo = "";

	public contactinfo() {
	}

}
