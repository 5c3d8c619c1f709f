/*
 * Static HTTP helpers built on HttpURLConnection. Each one opens a connection with fixed Charset,
 * Keep-Alive and browser User-Agent headers, adds caller headers where it takes a map, and loops
 * on 302 replies by following the Location header. When a 200, 201 or 202 arrives, each helper
 * takes one thing from the reply: body text up to a byte limit, the Content-Type, the
 * Content-Length, the whole body with a status code, or the body saved to a file. Any other status
 * ends the loop with the method's default result. Exceptions are caught and logged inside each
 * method and never reach the caller.
 */
package com.quamevan.player.common.download;

import com.quamevan.player.common.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

public class HttpConnectionUtil
{
	/**
	 * Sent as the User-Agent on every request. The caller's map is applied after it, so a
	 * User-Agent key in that map replaces this value.
	 */
	private static final String USER_AGENT_VALUE = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Safari/537.36";
	private static final String USER_AGENT_NAME = "User-Agent";
	private static final String ACCEPT_LANGUAGE_NAME = "Accept-Language";
	private static final String ACCEPT_LANGUAGE_VALUE = "zh-CN,zh;q=0.9";
	private static final String ACCEPT_ENCODING_NAME = "Accept-Encoding";
	private static final String ACCEPT_ENCODING_VALUE = "gzip, deflate";
	private static final String ACCEPT_NAME = "Accept";
	private static final String ACCEPT_VALUE = "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8";
	//简单处理302跳转
    //读取http连接的时间默认15秒
    //读取的字节长度可以通过maxCount来限制

    /**
     * 读取Http响应内容
     * @param urlStrIn
     * @param mode
     * @param maxCount 读取内容的最大字节数
     * @return
     */
	public static String readHttpResponseContent(String urlStrIn, String mode, int maxCount, Map<?,?> props)
	{
	    // This returns the response body as text, not the headers. It stays
	    // empty on failure or on an unaccepted status.
	    String contentString = "";
	    // Declared outside the loop so the finally block can disconnect the last connection
	    // opened, even after an exception.
	    HttpURLConnection urlCon = null;			
		
	    try
	    {
	        // Each pass opens a fresh connection. A 302 changes urlStr and runs the loop again,
	        // one pass per hop, while every other status breaks out.
	        for (String urlStr = urlStrIn;;)
	        {
	        	urlCon = (HttpURLConnection) new URL(urlStr).openConnection();
	        	urlCon.setRequestProperty("Charset", "UTF-8");
				urlCon.setRequestProperty("connection", "Keep-Alive");
	            urlCon.setRequestProperty(USER_AGENT_NAME, USER_AGENT_VALUE);
	            // Caller headers are set after the defaults, so a matching key overrides them.
	            // Keys and values are turned into text with toString.
	            if(props!=null && !props.isEmpty()) {
	            	Iterator<?> iterator = props.keySet().iterator();
	            	while(iterator.hasNext()) {
	            		Object key = iterator.next();
	            		String valueString = props.get(key).toString();
	            		urlCon.setRequestProperty(key.toString(), valueString);
	            	}
	            }
	        	// Method, timeouts and headers must all be set before connect, because
	        	// HttpURLConnection rejects these setters once the connection is open.
	        	urlCon.setRequestMethod(mode);
	        	urlCon.setReadTimeout(15000);
	        	urlCon.setConnectTimeout(15000);
	            urlCon.connect();
	            
	            // HttpURLConnection follows same-protocol redirects by itself by default. A 302
	            // therefore usually reaches the branch below only when the Location switches
	            // protocol, for example from http to https.
	            int responseCode = urlCon.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
	            {
	                // If the Location is relative or absent, new URL fails on the next pass with
	                // MalformedURLException, and the method ends with an empty result.
	                urlStr = urlCon.getHeaderField("Location");
	            }
	            else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED)
	            {
	                urlCon.getContentLength();
	                URL url = new URL(urlStr);
	                URLConnection conn = url.openConnection();
	                conn.setReadTimeout(15000);
	                InputStream inputStream = urlCon.getInputStream();
	                if (null != inputStream)
	                {
	                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
	                    byte[] bytes = new byte[1024];
	                    int i = 0;
	                    int actualReadedCount = 0;
	                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	                    // The count is checked after each read, so at most one extra chunk is read
	                    // and then dropped. Example with maxCount 2000 and full 1024-byte reads:
	                    // after two reads the count is 2048 and both chunks are kept; the third
	                    // read ends the loop without being written.
	                    while ((i = bufferedInputStream.read(bytes)) != -1 && actualReadedCount<maxCount)
	                    {
	                    	actualReadedCount += i;
	                    	byteBuffer.write(bytes, 0, i);
	                    }
	                    // ByteArrayOutputStream.toString decodes with the platform default
	                    // charset, not the Charset request header.
	                    contentString = byteBuffer.toString();
	                    bufferedInputStream.close();
	                }
	                urlCon.disconnect();
                    break;
	            }else {
	            	urlCon.disconnect();
	            	break;
	            }
	            urlCon.disconnect();
	        }			                
	    }
	    catch (MalformedURLException e)
	    {
	        // Failures are logged and swallowed, so the caller sees only the empty string.
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (Throwable ex)
	    {	    	
	    }
	    finally
	    {
	        // Runs on every exit path, so the last connection is released even when reading
	        // throws.
	        if (urlCon != null)
	        {
	            urlCon.disconnect();
	        }
	    }
		return contentString;
    }	
	
	/**
	 * 获取回复头中内容类型
	 * @param urlStrIn
	 * @param mode
	 * @return
	 */
	public static String getHttpResponseHeader(String urlStrIn, String mode, Map<?,?> props)
	{
	    // Empty means failure or an unaccepted status. getContentType can also return null when an
	    // accepted reply has no Content-Type header.
	    String contentType = "";
	    HttpURLConnection urlCon = null;			
		
	    try
	    {
	        for (String urlStr = urlStrIn;;)
	        {
	        	urlCon = (HttpURLConnection) new URL(urlStr).openConnection();
	        	urlCon.setRequestProperty("Charset", "UTF-8");
				urlCon.setRequestProperty("connection", "Keep-Alive");
	            urlCon.setRequestProperty(USER_AGENT_NAME, USER_AGENT_VALUE);
	            if(props!=null && !props.isEmpty()) {
	            	Iterator<?> iterator = props.keySet().iterator();
	            	while(iterator.hasNext()) {
	            		Object key = iterator.next();
	            		String valueString = props.get(key).toString();
	            		urlCon.setRequestProperty(key.toString(), valueString);
	            	}
	            }
	        	urlCon.setRequestMethod(mode);
	        	urlCon.setReadTimeout(15000);
	        	urlCon.setConnectTimeout(15000);
	            urlCon.connect();
	            
	            int responseCode = urlCon.getResponseCode();
	            // Same 302 handling as the body reader: only the address changes between passes.
	            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
	            {
	                urlStr = urlCon.getHeaderField("Location");
	            }
	            else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED)
	            {
	            	// Only the header is needed, so the body stream is never opened before
	            	// disconnecting.
	            	contentType = urlCon.getContentType();
	            	urlCon.disconnect();
                    break;
	            }else {
	            	urlCon.disconnect();
	                break;
	            }
	            urlCon.disconnect();
	        }			                
	    }
	    catch (MalformedURLException e)
	    {
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (Throwable ex)
	    {	    	
	    }
		// Callers can tell the cases apart: an empty string means the request failed, while null
		// means the server sent no Content-Type.
		return contentType;
    }	
	/**
	 * 获取回复头中内容长度
	 * @param urlStrIn
	 * @param mode
	 * @return
	 */
	public static long getHttpResponseLength(String urlStrIn, String mode)
	{
	    // 0 is returned on failure or an unaccepted status. getContentLength returns -1 when the
	    // header is missing or the length does not fit in an int, so -1 means an accepted reply of
	    // unknown size.
	    long contentLength = 0;
	    HttpURLConnection urlCon = null;			
		
	    try
	    {
	        for (String urlStr = urlStrIn;;)
	        {
	        	urlCon = (HttpURLConnection) new URL(urlStr).openConnection();
	        	urlCon.setRequestProperty("Charset", "UTF-8");
				urlCon.setRequestProperty("connection", "Keep-Alive");
	            urlCon.setRequestProperty(USER_AGENT_NAME, USER_AGENT_VALUE);
	        	// This helper takes no caller headers; only the fixed ones are sent.
	        	urlCon.setRequestMethod(mode);
	        	urlCon.setReadTimeout(15000);
	        	urlCon.setConnectTimeout(15000);
	            urlCon.connect();
	            
	            int responseCode = urlCon.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
	            {
	                urlStr = urlCon.getHeaderField("Location");
	            }
	            else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED)
	            {
	            	contentLength = urlCon.getContentLength();
	            	urlCon.disconnect();
                    break;
	            }else {
	            	urlCon.disconnect();
	                break;
	            }
	            urlCon.disconnect();
	        }			                
	    }
	    catch (MalformedURLException e)
	    {
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (Throwable ex)
	    {	    	
	    }
		return contentLength;
    }	
	
    //从网络上下载一个字符串，返回结果
	public static FunctionReturnObject downloadString(String urlStrIn, String mode, Map<?,?> props)
	{
	    String contentString = "";
	    HttpURLConnection urlCon = null;			
	    // Code for the returned object: 200 after the body is read, -4 for an unaccepted HTTP
	    // status, -2 for a malformed address, -3 for an I/O error. It stays -1 if the body stream
	    // is null or some other throwable is caught.
	    int downloadResult = -1;
		
	    try
	    {
	        for (String urlStr = urlStrIn;;)
	        {
	        	urlCon = (HttpURLConnection) new URL(urlStr).openConnection();
	        	urlCon.setRequestProperty("Charset", "UTF-8");
				urlCon.setRequestProperty("connection", "Keep-Alive");
	            urlCon.setRequestProperty(USER_AGENT_NAME, USER_AGENT_VALUE);
	            if(props!=null && !props.isEmpty()) {
	            	Iterator<?> iterator = props.keySet().iterator();
	            	while(iterator.hasNext()) {
	            		Object key = iterator.next();
	            		String valueString = props.get(key).toString();
	            		urlCon.setRequestProperty(key.toString(), valueString);
	            	}
	            }
	        	urlCon.setRequestMethod(mode);
	        	// Uses a 5 second read timeout, shorter than the other helpers. The connect
	        	// timeout is taken from AppConstant.
	        	urlCon.setReadTimeout(5*1000);
	        	urlCon.setConnectTimeout(AppConstant.HTTP_CONNECT_TIMEOUT);
	            urlCon.connect();
	            
	            int responseCode = urlCon.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
	            {
	                urlStr = urlCon.getHeaderField("Location");
	            }
	            else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED)
	            {
	                urlCon.getContentLength();
	                URL url = new URL(urlStr);
	                URLConnection conn = url.openConnection();
	                conn.setReadTimeout(5*1000);
	                InputStream inputStream = urlCon.getInputStream();
	                if (null != inputStream)
	                {
	                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
	                    byte[] bytes = new byte[1024];
	                    int i = 0;
	                    // Each chunk of up to 1024 bytes is decoded by itself with the platform
	                    // charset and appended. There is no size limit here, unlike
	                    // readHttpResponseContent.
	                    while ((i = bufferedInputStream.read(bytes)) != -1)
	                    {
                        	String oneString = new String(bytes, 0, i);
                        	contentString += oneString;
	                    }
	                    downloadResult = 200;
	                    bufferedInputStream.close();
	                }
	                urlCon.disconnect();
                    break;
	            }else {
	            	downloadResult = -4;
	            	urlCon.disconnect();
	            	break;
	            }
	            urlCon.disconnect();
	        }			                
	    }
	    catch (MalformedURLException e)
	    {
	        downloadResult = -2; 
	        // On error, the text slot holds the exception message instead of a body, so callers
	        // must check the code before using it.
	        contentString = e.getMessage();
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (IOException e)
	    {
	        downloadResult = -3; 
	        contentString = e.getMessage();
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (Throwable ex)
	    {	    	
	    }
		// Example: a 404 reply gives (-4, "") and a refused connection gives (-3, its message).
		return new FunctionReturnObject(downloadResult, contentString);
    }
	
    /**
     * 从网络下载文件，并保存到本地
     * @param urlStrIn
     * @param fileName
     * @param mode GET或POST方式
     * @return
     */
	public static boolean downloadFile(String urlStrIn, String fileName, String mode, Map<?,?> props)
	{
	    // True only when the body was fully written and the file exists afterwards. Every failure
	    // path leaves it false.
	    boolean ret = false;
	    OutputStream fileStream = null;
	    HttpURLConnection urlCon = null;			
		
	    try
	    {
	        for (String urlStr = urlStrIn;;)
	        {
	        	urlCon = (HttpURLConnection) new URL(urlStr).openConnection();
	        	urlCon.setRequestProperty("Charset", "UTF-8");
				urlCon.setRequestProperty("connection", "Keep-Alive");
	            urlCon.setRequestProperty(USER_AGENT_NAME, USER_AGENT_VALUE);
	            if(props!=null && !props.isEmpty()) {
	            	Iterator<?> iterator = props.keySet().iterator();
	            	while(iterator.hasNext()) {
	            		Object key = iterator.next();
	            		String valueString = props.get(key).toString();
	            		urlCon.setRequestProperty(key.toString(), valueString);
	            	}
	            }
	        	urlCon.setRequestMethod(mode);
	        	urlCon.setReadTimeout(15000);
	        	urlCon.setConnectTimeout(15000);
	            urlCon.connect();
	            
	            int responseCode = urlCon.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
	            {
	                urlStr = urlCon.getHeaderField("Location");
	            }
	            else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED)
	            {
	                // Taken from the header, or -1 when the server sends no length. It is used
	                // below to judge whether the whole body arrived.
	                int contentCount = urlCon.getContentLength();
	                URL url = new URL(urlStr);
	                URLConnection conn = url.openConnection();
	                conn.setReadTimeout(15000);
	                InputStream inputStream = urlCon.getInputStream();
	                if (null != inputStream)
	                {
	                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
	                    File file = new File(fileName);
	                    // Missing parent folders are created first so FileOutputStream can open
	                    // the path. An existing file at that path is overwritten.
	                    if (!file.getParentFile().exists())
	                    {
	                        file.getParentFile().mkdirs();
	                    }
	                    OutputStream outputStream = new FileOutputStream(file);                        
	                    byte[] bytes = new byte[1024];
	                    int i = 0;
	                    int actualReadedCount = 0;
	                    // Kept so the finally block can close the file if a read or write throws
	                    // part way through.
	                    fileStream = outputStream;
	                    while ((i = bufferedInputStream.read(bytes)) != -1)
	                    {
	                    	actualReadedCount += i;
	                        outputStream.write(bytes, 0, i);
	                    }                        
	                    bufferedInputStream.close();
	                    outputStream.close();
	                    // Example: with Content-Length 5000, reading 5000 bytes gives true and a
	                    // stream ending at 4096 gives false. Without a length, contentCount is -1
	                    // and any finished read passes. A short file is left on disk.
	                    if (actualReadedCount >= contentCount && file.exists())
	                    {
	                        ret = true;
	                    }else {
	                    	ret = false;
	                    }
	                    
	                }
	                urlCon.disconnect();
                    break;
	            }else {
	                urlCon.disconnect();
	                break;
	            }
	            urlCon.disconnect();
	        }			                
	    }
	    catch (MalformedURLException e)
	    {
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        LogUtil.e(e, e.getMessage());
	    }
	    catch (Throwable ex)
	    {	    	
	    }
	    finally
	    {
	        // Closing a FileOutputStream a second time after the normal close has no effect.
	        if (fileStream != null)
	        {
	            try
	            {
	                fileStream.close();
	            }
	            catch (IOException e)
	            {
	                LogUtil.e(e, e.getMessage());
	            }
	        }
	        if (urlCon != null)
	        {
	            urlCon.disconnect();
	        }
	    }
		return ret;
    }
}
