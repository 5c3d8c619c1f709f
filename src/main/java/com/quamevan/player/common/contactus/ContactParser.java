/*
 * Downloads a JSON document with an HTTP GET and hands it to a contactlist for parsing. It reports
 * one of three result codes through the registered ContactResultBack. The request runs
 * asynchronously, so the outcome arrives later in the callback, after which getContactList holds
 * the list built from the response.
 */
package com.quamevan.player.common.contactus;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ContactParser {

	public static final int CONTACT_RET_NOERROR = 0;
	public static final int CONTACT_RET_DOWNLOAD_FAILED = 1;
	public static final int CONTACT_RET_PARSE_FAILED = 2;

	private contactlist mContactList = null;
	private ContactResultBack mCallBack = null;

	public ContactParser() {
	}

	public void setCallBack(ContactResultBack callBack) {
		mCallBack = callBack;
	}

	public ContactResultBack getCallBack() {
		return mCallBack;
	}

	/**
	 * Starts the GET and returns without waiting for it. The outcome reaches the caller only
	 * through whatever callback is set when the request completes.
	 */
	public boolean parse(String url) {
		boolean ret = false;

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(3000);
		httpUtils.configTimeout(5000);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String strJson = responseInfo.result;
						// A count of zero is reported as a parse failure, whether it comes from an
						// empty group list, a non-200 code or a JSON error.
						int ret = ParseJson(strJson);
						if (ret > 0) {
							if (getCallBack() != null) {
								getCallBack().onResult(CONTACT_RET_NOERROR, "ok");
							}
						} else {
							if (getCallBack() != null) {
								getCallBack().onResult(CONTACT_RET_PARSE_FAILED, "failed");
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						if (getCallBack() != null) {
							getCallBack().onResult(CONTACT_RET_DOWNLOAD_FAILED, msg);
						}
					}
				});

		return ret;
	}

	public contactlist getContactList() {
		return mContactList;
	}

	protected int ParseJson(String strJson) {
		mContactList = new contactlist();
		return mContactList.parse(strJson);
	}


}
