/*
 * Carries a request's result code and response text for callers.
 */
package com.quamevan.player.utils;

import java.util.Map;

public class ResponseResult {
	public int code = 0;
	public String result;
	public byte[] resultBytes;
	private Map<String, Object> map = null;
}
