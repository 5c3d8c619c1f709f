/*
 * Sends HTTP requests and turns their replies into a byte array or a ResponseResult. The GET
 * helper reads the whole body through an xUtils stream, and returns null if anything throws. The
 * POST helpers open an HttpURLConnection, may write a form body, then pass the connection to
 * handleAlteViaPostResult, which reads the reply into the result and disconnects. The report
 * methods reduce that result to true only when the code is still 0 and the body is exactly "OK".
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.AppUrls;
import com.quamevan.player.common.HttpDataWrap;
import com.quamevan.player.common.TextUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpDataClient {

	public static int E_Code_Can_Not_Resolve_Host = -5;
	/**
	 * Pairs each encoding type with a fixed int, COMMON with 0 and SHM with 1, read back through
	 * getValue.
	 */
	public enum ENC_TYPE
	{
		COMMON(0),
		SHM(1);
		private int value;
		private ENC_TYPE(int value) {
	        this.value = value;
	    }
		public int getValue() {
		     return value;
		}
	}
	/**
	 * Written and read only through set_responseStr and get_responseStr; none of the request
	 * methods touch it.
	 */
	private String _responseString = null;
	

	Map<String, Object> _mapReturn = null;
	public void getRomInfoFromServer(String romId, String romWeakHash, HashMap<String, String> romInfo)
	{
		HashMap<String, Object> variables = new HashMap<String, Object>();
		variables.put("action", "get");
		variables.put("rom_hash", romInfo.get("rom_id"));
		variables.put("rom_weak_hash", romInfo.get("rom_weak_hash"));
		

	}

	
	public static byte[] get(String url, boolean appendReqParaForUrl)
	{
		HttpURLConnection urlConnection = null;
		ResponseStream responseStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			String requestUrl = appendReqParaForUrl ? String.format(Locale.getDefault(), "%s?%s=%d&%s=%s&%s=%s", url,"timestamp", System.currentTimeMillis(), "channel", "v4", "lang", "zh_CN") : url;
			HttpUtils httpUtils = new HttpUtils();
			// 15 seconds for both the socket read timeout and the connect timeout.
			httpUtils.configSoTimeout(15000);
			httpUtils.configTimeout(15000);
			responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.GET,requestUrl);
			int read = -1;
			byte[] buff = new byte[4096];
			outputStream = new ByteArrayOutputStream();
			// Stops when read returns 0 or -1. A full 4096-byte read writes the whole buffer and a
			// shorter one writes only its first read bytes, so each pass writes exactly read
			// bytes.
			while ((read = responseStream.read(buff)) > 0) {
				if (read < buff.length) {
					outputStream.write(buff, 0, read);
				} else {
					outputStream.write(buff);
				}
			}
			return outputStream.toByteArray();
		} catch (Exception e) {

		} finally {
			// Runs on every path, including after the return above, closing the byte stream and
			// the response stream.
			finishConnection(urlConnection, outputStream, responseStream);
		}
		return null;
	}

	/**
	 * Posts one log record to AppUrls.Report() as "iVersion=1&logs=[{...}]", putting the four
	 * arguments as they are into vPName, vPVersion, iActionType and iPlatformId. An exception
	 * before the reply is read sets code -3.
	 */
	public boolean report(String clientPkgname, String clientAppcode, String clientVer, String os) {
		String reqData = "iVersion=1&logs=[{\"vPName\":\"" + clientPkgname + "\",\"vPVersion\":\"" + clientAppcode + "\",\"iActionType\":\"" + clientVer + "\",\"iPlatformId\":\"" + os + "\"}]";
		ResponseResult result = new ResponseResult();
		result.code = 0;
		HttpURLConnection connection = null;
		try {
			// Uses the platform default charset.
			byte[] data = reqData.getBytes();
			connection = (HttpURLConnection) new URL(AppUrls.Report()).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(data);
			out.flush();
			out.close();
			result = handleAlteViaPostResult(connection, result);
		} catch (Exception e) {
			result.code = -3;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// True only for code 0 with body exactly "OK"; a body of "OK\n" gives false.
		return !(result == null || result.code != 0 || result.result == null || !result.result.equals("OK"));
	}

	/**
	 * Sends a POST without a body. The code ends as 0 for an accepted reply, -2 for an error body,
	 * the HTTP status for other replies, -1 on a read error, and -3 when opening or configuring
	 * throws.
	 */
	public static ResponseResult request202(String url) {
		ResponseResult result = new ResponseResult();
		result.code = 0;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			result = handleAlteViaPostResult(connection, result);
		} catch (Exception e) {
			result.code = -3;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	public static ResponseResult request202(String url, String postContent) {
		ResponseResult result = new ResponseResult();
		result.code = 0;
		OutputStream out = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			// setDoOutput must come before getOutputStream, and the body must be written before
			// handleAlteViaPostResult asks for the response code, since that sends the request.
			// When TextUtil.isEmpty reports postContent empty, no body is sent.
			if (!TextUtil.isEmpty(postContent)) {
				connection.setDoOutput(true);
				out = new DataOutputStream(connection.getOutputStream());
				out.write(postContent.getBytes());
				out.flush();
				out.close();
			}
			result = handleAlteViaPostResult(connection, result);
		} catch (Exception e) {
			result.code = -3;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * The map is sent as JSON, URL-encoded into the "params" field. With iVersion "1" the body is
	 * "iVersion=1&params=%7B...". A null iVersion drops that field.
	 */
	public static boolean report(String url, String iVersion, Map<String, Object> paramsMap) {
		String params = HttpDataWrap.getJsonStrByDataType(paramsMap);
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached
			// and params stays encoded.
			params = URLEncoder.encode(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		if (iVersion != null) {
			params = "iVersion=" + iVersion + "&params=" + params;
		} else {
			params = "params=" + params;
		}
		ResponseResult result = request202(url, params);
		return result != null && result.code == 0 && result.result != null && result.result.equals("OK");
	}

	/**
	 * Fills and returns the same result object. Only 200 and 206 read the body, decoded with the
	 * default charset; any other status is stored as the code, for example 404, and result stays
	 * null. An IOException sets -1, and the connection is disconnected in the finally block.
	 */
	private static ResponseResult handleAlteViaPostResult(HttpURLConnection urlConnection, ResponseResult result) {
		try {
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK || urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				InputStream in = urlConnection.getInputStream();
				int read = -1;
				byte[] buff = new byte[4096];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((read = in.read(buff)) > 0) {
					out.write(buff, 0, read);
				}
				byte[] results = out.toByteArray();
				String temp = new String(results);
				// A body with no "error" text keeps code 0. {"error": "NONE"} with one space after
				// the colon also keeps it, but {"error":"NONE"} gives -2. The body is stored in
				// every case.
				if (!temp.contains("\"error\"")) {
					result.result = temp;
				} else if (temp.contains("\"error\": \"NONE\"")) {
					result.result = temp;
				} else {
					result.code = -2;
					result.result = temp;
				}
			} else {
				result.code = urlConnection.getResponseCode();
			}
		} catch (IOException e) {
			result.code = -1;
		} finally {
			finishConnection(urlConnection, null, null);
		}
		return result;
	}

	public String get_responseStr() {
		return this._responseString;
	}

	public void set_responseStr(String responseStr) {
		this._responseString = responseStr;
	}

	/**
	 * Closes each stream that is not null, ignoring IOException from close, then disconnects the
	 * connection if there is one.
	 */
	private static void finishConnection(HttpURLConnection connection, OutputStream out, InputStream in) {
		if (out != null)
			try {
				out.close();
			} catch (IOException e) {
			}
		if (in != null)
			try {
				in.close();
			} catch (IOException e) {
			}
		if (connection != null)
			connection.disconnect();
	}
}
