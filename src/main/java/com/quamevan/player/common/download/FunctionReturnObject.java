/*
 * Pairs an integer result code with an arbitrary return value in one object.
 */
package com.quamevan.player.common.download;

public class FunctionReturnObject {
    public int mRetCode;
    public Object mRetValue;

    public FunctionReturnObject(int nRetCode, Object val)
    {
        mRetCode = nRetCode;
        mRetValue = val;
    }
}
