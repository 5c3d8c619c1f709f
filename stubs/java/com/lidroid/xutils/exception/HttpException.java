// Stand-in for xUtils' com.lidroid.xutils.exception.HttpException (not served): a failed request,
// with the HTTP status as its exception code (0 when no status came back).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
