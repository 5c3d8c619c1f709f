/*
 * Sends the SDK's JSON requests to the task server and turns each outcome into a result pair. Each
 * public call builds a request object and serializes it with Gson. It then passes that JSON, with
 * a URL from ApiBuilder, to postJson, which does a blocking POST and parses the reply into the
 * requested class. postJson lets IOException and Gson parse errors escape, so the callers catch
 * them and map each type to an ErrorCodes value with a null payload. report instead reads the
 * server's own code and message out of the reply map.
 */
package com.ixtario.task.util;

import android.os.Build;
import android.util.Pair;

import com.ixtario.task.core.TaskError;
import com.ixtario.task.core.XPandTaskAgent;
import com.ixtario.task.ul.ErrorCodes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiHelper {


    /**
     * 请求模版方法
     *
     * @param url    url
     * @param params 参数  json格式
     * @param tClass 返回类
     * @return <错误代码，错误信息 ， 返回类对象>
     */
    public static <T> Pair<TaskError, T> postJson(String url,
                                                  String params, Class<T> tClass)
            throws IOException {


        // A new client is built on every call, with 16-second connect and read timeouts, so no
        // client state is shared between requests.
        OkHttpClient okHttpClient;
        okHttpClient = new OkHttpClient();
        OkHttpClient mClient = okHttpClient.newBuilder().connectTimeout(16, TimeUnit.SECONDS)
                .readTimeout(16, TimeUnit.SECONDS).build();
        String methodType = "POST";

        RequestBody body;


        // The JSON string is sent as the raw body with a text/json content type.
        body = RequestBody.create(MediaType.parse("text/json"), params);

        Response response;
        Request mRequest = new Request.Builder().url(url)
                .method(methodType, body).build();
        // execute() is synchronous, so the calling thread blocks until a response arrives or an
        // exception such as a timeout is thrown. Connection failures surface here as IOException
        // subclasses for the callers to map.
        response = mClient.newCall(mRequest)
                .execute();


        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String rep = responseBody.string();
                // Gson parses the whole body into tClass. Malformed JSON throws
                // JsonSyntaxException, which is unchecked, so it leaves postJson and reaches the
                // caller's catch blocks.
                return new Pair<>(new TaskError(ErrorCodes.CODE_NO_ERROR), new Gson().fromJson(rep, tClass));
            } else {
                XPandLog.d("Null body");
                return new Pair<>(new TaskError(ErrorCodes.CODE_UNKNOWN_ERROR), null);
            }
        } else {
            XPandLog.d("Request failed:" + response.message());
            response.close();
            // On a non-2xx status the HTTP code itself becomes the error code. For example, a 404
            // reply yields TaskError(404) with a null payload, outside the 1000-range ErrorCodes
            // values.
            return new Pair<>(new TaskError(response.code()), null);
        }

    }


    /**
     * @param token     user token
     * @param usr       user iid
     * @param userAgent user agent
     * @param size      num request（not srue）
     * @param page_num  page num (not sure)
     * @return <错误代码 ， 错误信息,返回数组>
     */
    public static Pair<TaskError, TaskListResponse> getTasks(String token, long usr, String userAgent, int size, int page_num) {
        TaskRequest taskRequest = new TaskRequest().build(XPandTaskAgent.getAppId(), usr, token, size, page_num, userAgent);
        String url = ApiBuilder.useCZSdkPre("sdkreqtasklist");
        // Catch order matters: ConnectException is a subclass of SocketException, and every
        // network exception here is an IOException. The narrower types must come first to get
        // their own codes; for example, a timeout maps to CODE_IO_SOCKET_TIMEOUT rather than
        // CODE_IO_EXCEPTION.
        try {
            return ApiHelper.postJson(url, new Gson().toJson(taskRequest), TaskListResponse.class);
        } catch (UnknownHostException e1) {
            XPandLog.d(e1.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_UNKNOWN_HOST, e1.getMessage()), null);
        } catch (ConnectException e2) {
            XPandLog.d(e2.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_CONNECT_EX, e2.getMessage()), null);
        } catch (SocketTimeoutException e5) {
            XPandLog.d(e5.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_IO_SOCKET_TIMEOUT, e5.getMessage()), null);
        } catch (SocketException e6) {
            XPandLog.d(e6.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_IO_SOCKET, e6.getMessage()), null);
        } catch (IOException e3) {
            XPandLog.d(e3.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_IO_EXCEPTION, e3.getMessage()), null);
        } catch (JsonSyntaxException e4) {
            return new Pair<>(new TaskError(ErrorCodes.CODE_ERROR_RETURN_FORMAT, e4.getMessage()), null);
        } catch (Exception e7) {
            XPandLog.d(e7.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_UNKNOWN_ERROR, e7.getMessage()), null);
        }
    }


    /**
     * @param taskId    任务id
     * @param userToken token
     * @param sdkIid    user sdk iid
     * @return 错误代码
     */
    public static Pair<TaskError, Map> reportClick(long taskId, String userToken, long sdkIid) {
        // The request carries the device IMEI from Util and the model from Build.MODEL, alongside
        // the token, user id, app id and task id.
        ClickReportRequest clickReportRequest = new ClickReportRequest(userToken, sdkIid,
                XPandTaskAgent.getAppId(),
                taskId, 1,
                Util.getImei(XPandTaskAgent.getAppContext()), "", Build.MODEL);
        String url = ApiBuilder.useCZSdkPre("sdklogstarttask");

        try {
            // The reply is parsed into a plain Map. Unlike getTasks, only IOException is told
            // apart here, so a malformed reply falls into the last catch and yields
            // CODE_UNKNOWN_ERROR.
            return ApiHelper.postJson(url, new Gson().toJson(clickReportRequest), Map.class);
        } catch (IOException e3) {
            XPandLog.d(e3.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_IO_EXCEPTION, e3.getMessage()), null);
        } catch (Exception e4) {
            XPandLog.d(e4.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_UNKNOWN_ERROR, e4.getMessage()), null);
        }
    }


    /**
     * Both page-load reports share reportPageLoaded and differ only in the API name they post to.
     */
    public static Pair<TaskError, Map> reportLimitPageLoaded(String userToken, long sdkIid) {
        return reportPageLoaded("sdklogreqsimplelist", userToken, sdkIid);
    }

    public static Pair<TaskError, Map> reportMorePageLoaded(String userToken, long sdkIid) {
        return reportPageLoaded("sdklogreqmoretasks", userToken, sdkIid);
    }

    /**
     * @param api       api
     * @param userToken sdk token
     * @param sdkIid    user sdk iid
     *                  通用页面加载完毕上报
     * @return <错误代码 ， 返回数据>
     */
    public static Pair<TaskError, Map> reportPageLoaded(String api, String userToken, long sdkIid) {
        PageLoadReportRequest pageLoadReportRequest = new PageLoadReportRequest(userToken, sdkIid,
                XPandTaskAgent.getAppId(), 1,
                Util.getImei(XPandTaskAgent.getAppContext()), "", Build.MODEL);
        String url = ApiBuilder.useCZSdkPre(api);

        try {
            return ApiHelper.postJson(url, new Gson().toJson(pageLoadReportRequest), Map.class);
        } catch (IOException e3) {
            XPandLog.d(e3.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_IO_EXCEPTION, e3.getMessage()), null);
        } catch (JsonSyntaxException e4) {
            XPandLog.d(e4.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_ERROR_RETURN_FORMAT, e4.getMessage()), null);
        } catch (Exception e5) {
            XPandLog.d(e5.getMessage());
            return new Pair<>(new TaskError(ErrorCodes.CODE_UNKNOWN_ERROR, e5.getMessage()), null);
        }
    }


    /**
     * 上报完成
     *
     * @param adxTaskId
     * @param token
     * @param sdkIid
     * @return <错误代码 , 错误Message>
     * String token;
     * String appiid;
     * String sdkuseriid;
     * String taskiid;
     */
    public static Pair<Integer, String> report(long adxTaskId, String token, long sdkIid) {
        // Unlike the other calls, the result is an integer code and a message taken from the
        // server's reply, not a TaskError.
        FinishTaskRequest finishTaskRequest = new FinishTaskRequest();
        finishTaskRequest.setToken(token);
        finishTaskRequest.setAppiid(XPandTaskAgent.getAppId());
        finishTaskRequest.setSdkuseriid(sdkIid);
        finishTaskRequest.setTaskiid(adxTaskId);
        String url = ApiBuilder.useCZSdkPre("sdkfinishtask");
        try {
            Pair<TaskError, Map> pair = ApiHelper.postJson(url, new Gson().toJson(finishTaskRequest), Map.class);
            // pair.first is not consulted: a failed HTTP status leaves the map null, which falls
            // through to CODE_UNKNOWN_ERROR below.
            Map map = pair.second;
            if (map != null && map.containsKey("c")) {
                Object code = map.get("c");
                Object msg = "";
                if (map.containsKey("des")) {
                    msg = map.get("des");
                }
                if (code != null) {
                    // Gson reads JSON numbers in an untyped Map as Double, so a reply code of 5
                    // arrives as 5.0, and parsing its string then taking intValue gives 5. Code 0
                    // means success with an empty message. Any other code is returned with the des
                    // text, or an empty string if des is null or absent.
                    int codeInt = Double.valueOf(code.toString()).intValue();
                    if (codeInt == 0) {
                        return new Pair<>(0, "");
                    } else {
                        return new Pair<>(Double.valueOf(code.toString()).intValue(), msg == null ? "" : msg.toString());
                    }
                }
            }
            // Reached when the reply has no c key or its value is null.
            return new Pair<>(ErrorCodes.CODE_UNKNOWN_ERROR, "");
        } catch (UnknownHostException e1) {
            // Network failures return the mapped code with a null message, while the paths above
            // always give a non-null string.
            XPandLog.d(e1.getMessage());
            return new Pair<>(ErrorCodes.CODE_UNKNOWN_HOST, null);
        } catch (ConnectException e2) {
            XPandLog.d(e2.getMessage());
            return new Pair<>(ErrorCodes.CODE_CONNECT_EX, null);
        } catch (SocketTimeoutException e5) {
            XPandLog.d(e5.getMessage());
            return new Pair<>(ErrorCodes.CODE_IO_SOCKET_TIMEOUT, null);
        } catch (SocketException e6) {
            XPandLog.d(e6.getMessage());
            return new Pair<>(ErrorCodes.CODE_IO_SOCKET, null);
        } catch (IOException e3) {
            XPandLog.d(e3.getMessage());
            return new Pair<>(ErrorCodes.CODE_IO_EXCEPTION, null);
        } catch (JsonSyntaxException e4) {
            return new Pair<>(ErrorCodes.CODE_ERROR_RETURN_FORMAT, null);
        } catch (Exception e7) {
            XPandLog.d(e7.getMessage());
            return new Pair<>(ErrorCodes.CODE_UNKNOWN_ERROR, null);
        }

    }

}
