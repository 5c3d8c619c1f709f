/*
 * Parses a JSON reply that holds a code and a qq_group array into a list of contactinfo entries,
 * and serves them by count and index. parse replaces the list's contents, while getCount and
 * getItem take mLock while reading it.
 */
package com.quamevan.player.common.contactus;

import com.quamevan.player.common.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class contactlist {

    protected Lock mLock = new ReentrantLock();
    protected int mCode = 0;
    protected ArrayList<contactinfo> mList = new ArrayList<contactinfo>();
    protected String mMessage = "";

    public contactlist() {
    }

    /**
     * Returns how many entries were added. For example, code 200 with three well-formed array
     * items gives 3, while any other code stores the message field and gives 0. A JSONException
     * stops the loop but keeps the entries added before it.
     */
    public int parse(String strJson) {
        int ret = 0;
        // The list is cleared first so that a repeated parse does not keep entries from an earlier
        // reply.
        mList.clear();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            mCode = jsonObject.getInt("code");
            if (mCode == 200) {
                JSONArray jsonArr = jsonObject.getJSONArray("qq_group");
                if ((jsonArr != null) && (jsonArr.length() > 0)) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonTmp = (JSONObject) (jsonArr.get(i));
                        if (jsonTmp != null) {
                            contactinfo item = parseItem(jsonTmp);
                            // Items missing any of the four string fields are skipped and not
                            // counted.
                            if (item != null) {
                                mList.add(item);
                                ret++;
                            }
                        }
                    }
                }
            } else {
                mMessage = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return ret;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns 0 if reading the size throws.
     */
    public int getCount() {
        int ret = 0;
        mLock.lock();
        try {
            ret = mList.size();
        } catch (Throwable e) {
            ret = 0;
        }
        mLock.unlock();
        return ret;
    }

    /**
     * Returns null for an index outside 0 to size minus one instead of throwing.
     */
    public contactinfo getItem(int position) {
        contactinfo ret = null;
        mLock.lock();
        try {
            if ((position >= 0) && (position < mList.size())) {
                ret = mList.get(position);
            }
        } catch (Throwable e) {
            ret = null;
        }
        mLock.unlock();
        return ret;
    }


    private contactinfo parseItem(JSONObject jsonContactItem) {
        contactinfo ret = null;
        if (jsonContactItem != null) {
            try {
                contactinfo info = new contactinfo();
                info.mImageUrl = jsonContactItem.getString("img_url");
                info.mCaption = jsonContactItem.getString("caption");
                info.mStartup_code = jsonContactItem.getString("startup_code");
                info.mMemo = jsonContactItem.getString("memo");

                ret = info;
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
        }
        return ret;
    }

}
