// Stand-in for xUtils' com.lidroid.xutils.http.callback.RequestCallBack (not served): what a request
// reports, always on the main thread: onStart, onLoading(total, current, isUploading) while the body
// comes in, then onSuccess, onFailure or onCancelled.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }
}
