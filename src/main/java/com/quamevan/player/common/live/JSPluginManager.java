/*
 * Parses a JSON plugin list into JSPluginData entries and keeps them in one list, skipping any
 * entry whose MD5 is already present. The public methods that read or change the list all take the
 * same lock. That lets a background parse run while other threads look entries up by name or
 * index.
 */
package com.quamevan.player.common.live;

import com.quamevan.player.common.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSPluginManager {

    public static final int JSPARSE_NO_ERROR = 0;
    public static final int JSPARSE_CODE_ERROR = 1;
    /**
     * parse returns this when the JSON cannot be read or a key is missing, because code is only
     * overwritten after the whole read succeeds.
     */
    public static final int JSPARSE_CODE_UNKNOW = 9;

    private ArrayList< JSPluginData > mDataList = new ArrayList<JSPluginData>();
    private Lock mLock = new ReentrantLock();

    /**
     * For example, {"code":0,"data":[{"name":"live","md5":"ab","url":"u","version":"1"}]} adds one
     * entry and returns 0. A nonzero code is returned with nothing added. If a later element lacks
     * a key, the earlier elements stay added and 9 is returned.
     */
    public int parse(String json) {
        int code = JSPARSE_CODE_UNKNOW;
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj != null) {
                int result = jsonObj.getInt("code");
                if (result == JSPARSE_NO_ERROR) {
                    JSONArray dataArray = jsonObj.getJSONArray("data");
                    for (int ii = 0; ii < dataArray.length(); ++ii) {
                        JSONObject jsonObjDetail = (JSONObject)dataArray.get(ii);
                        if (jsonObjDetail != null) {
                            JSPluginData jsData = new JSPluginData();
                            jsData.setName(jsonObjDetail.getString("name"));
                            jsData.setMD5(jsonObjDetail.getString("md5"));
                            jsData.setUrl(jsonObjDetail.getString("url"));
                            jsData.setVersion(jsonObjDetail.getString("version"));
                            addData(jsData);
                        }
                    }
                }
                // the code is reported only once the data has been read completely
                code = result;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return code;
    }

    /**
     * An entry whose MD5 is already listed is dropped, so the first entry with a given checksum
     * wins even when the names differ.
     */
    public boolean addData(JSPluginData data) {
        mLock.lock();

        try {
            int index = findData(data);
            boolean isExists = index >= 0;
            if (!isExists) {
                mDataList.add(data);
            }
        } catch (Throwable t) {
        }

        mLock.unlock();

        return false;
    }

    /**
     * Scans the list in order and returns the first entry whose name equals the argument, or null
     * when none does.
     */
    public JSPluginData getData(String name) {
        JSPluginData data = null;
        mLock.lock();
        try {
            for (int ii = 0; ii < mDataList.size(); ++ii) {
                JSPluginData jsData = mDataList.get(ii);
                if (jsData.getName().equals(name)) {
                    data = jsData;
                    break;
                }
            }
        } catch (Throwable t) {
        }

        mLock.unlock();
        return data;
    }

    public JSPluginData getData(int index) {
        JSPluginData retData = null;
        mLock.lock();
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < mDataList.size()) {
            try {
                retData = mDataList.get(index);
            } catch (Throwable t) {
            }
        }

        mLock.unlock();
        return retData;
    }

    public int getCount() {
        int size = 0;
        mLock.lock();
        try {
            size = mDataList.size();
        } catch (Throwable t) {
        }
        mLock.unlock();
        return size;
    }

    public void clear() {
        mLock.lock();
        try {
            mDataList.clear();
        }  catch (Exception e) {
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Compares checksums exactly and case-sensitively without taking the lock itself; addData
     * calls it while holding the lock.
     */
    public int findData(JSPluginData data) {
        int index = -1;
        for (int ii = 0; ii < mDataList.size(); ++ii) {
            JSPluginData jsData = mDataList.get(ii);
            if (jsData.getMD5().equals(data.getMD5())) {
                index = ii;
                break;
            }
        }

        return index;
    }
}
