/*
 * Keeps ad placement settings and a provider order in files and static state. initAdState and
 * requestAdOrder fetch remote JSON with blocking calls and save each entry as a JSON file in the
 * app files directory, while SharedPreferences under AD_SP_KEY maps the key to that path.
 * readAllAdInfo loads the saved placements into savedAdOpenState, which getAdInfo and isEnable
 * read, so those yield null or false until it has run. applyAdOrder registers adMap's holders with
 * AdBaseController in the saved order or, without one, in adMap's own order.
 */
package com.quamevan.player.common.ad.util;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.StringDef;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.AdOrder;
import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.OrderInfo;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;
import com.quamevan.player.common.utils.HttpUtilForJava;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AdManager {

    public static final int AD_FILTER_ITEM = 0;

    public static final String AD_SP_KEY = "ad_info";
    public static final String AD_TYPE_FILMLIST = "ad_filmlist_open";
    public static final String AD_TYPE_REC = "ad_rec_item";
    public static final String AD_TYPE_PLAY = "ad_play_open";
    public static final String AD_TYPE_PLAY_PREF = "ad_play_bref";
    public static final String AD_TYPE_PAUSE = "ad_pause_open";
    public static final String AD_TYPE_FLASH = "ad_flash_open";
    public static final String AD_TYPE_SEARCH_LIST = "ad_search_open";
    public static final String AD_TYPE_EXIT = "ad_exit_open";
    public static final String AD_TYPE_RELATED = "ad_related_open";
    public static final String AD_TYPE_PLAY_COMPLETE = "ad_play_complete";
    public static final String AD_TYPE_SMALL_VIDEO = "ad_sv_item";
    public static final String AD_TYPE_PLAYER_CORNER= "ad_player_corner";
    public static final String AD_TYPE_LIVE = "ad_live_open";
    /**
     * Also the file name, so the order is stored in AdOrder.json in the files directory.
     */
    public static final String AD_ORDER = "AdOrder";

    /**
     * Filled here by readAllAdInfo; initAdState writes files without touching it, so it stays null
     * or stale until readAllAdInfo runs again.
     */
    public static AdvertiseOpenState savedAdOpenState;

    /**
     * Insertion order is the fallback order in applyAdOrder, and a saved order picks holders from
     * it by name.
     */
    public static LinkedHashMap<String, AdContainerHolder> adMap = new LinkedHashMap<>();

    @StringDef({
            AD_TYPE_FLASH,
            AD_TYPE_PLAY,
            AD_TYPE_PAUSE,
            AD_TYPE_FILMLIST,
            AD_TYPE_SEARCH_LIST,
            AD_TYPE_RELATED,
            AD_TYPE_EXIT,
            AD_TYPE_PLAY_COMPLETE,
            AD_TYPE_PLAY_PREF,
            AD_TYPE_REC,
            AD_TYPE_SMALL_VIDEO,
            AD_TYPE_LIVE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AD_TYPE {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AD_NAME {

    }

    /**
     * For adType 3 this gives "<dataDir>/AD_TYPE3"; nothing is created or read.
     */
    public String getSavedFile(int adType) {
        return ContextCompat.getDataDir(UtilBase.getAppContext()).getAbsolutePath() +
                File.separator + "AD_TYPE" + adType;
    }

    public static String getAdPluginDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "ad_plugin" + File.separator;
    }

    /**
     * Returns true only when the plugin file is current for ver and AdUtil reports it loaded. A
     * failed copy is only logged, and the second expiry check then returns false. If loading
     * fails, installAD runs on the file and one more load attempt decides the result.
     */
    public static boolean loadRawAdPlugin(Context context, @RawRes int rawId, String fileName, String ver) {
        try {
            if (!new File(fileName).exists() || FileFunction.fileIsExpire(fileName, ver)) {
                FileUtils.copyRawTo(context, rawId, fileName, false);
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
        if (!FileFunction.fileIsExpire(fileName, ver)) {
            if (!AdUtil.Companion.loadAD()) {
                AdUtil.Companion.installAD(fileName);
                return AdUtil.Companion.loadAD();
            }
            return true;
        }
        return false;
    }

    public SparseArray<AdInfo> requestAddInfo() {
        return new SparseArray<>();
    }

    /**
     * call.execute() blocks, so run this off the main thread; every failure, including an invalid
     * key from getAdPath, is caught and only logged. A failed response or null body leaves the
     * previously saved order in place.
     */
    public static void requestAdOrder() {
        try {
            Call<String> call = RetrofitClient.Companion.getApiRetrofit().
                    create(RetrofitService.class).
                    getAdOrder(UtilBase.getVersionCode(), "Android", UtilBase.getPackageName());
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                String json = response.body();
                if (json != null) {
                    AdOrder data = new Gson().fromJson(json, AdOrder.class);
                    saveAdOrder(data, AD_ORDER);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Only the path goes to SharedPreferences, so readAdOrder needs both the preference and the
     * file. getAdPath's IllegalArgumentException reaches the caller; a write error is logged and
     * the preference is not updated.
     */
    public static void saveAdOrder(AdOrder adOrder, String key) {
        String filePath = getAdPath(key);
        String info = new Gson().toJson(adOrder);
        try {
            FileUtils.writeStringTo(filePath, info);
            SharedPreferencesUtil.instance(AD_SP_KEY).saveData(UtilBase.getAppContext(), key, filePath);
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Returns null when no path is stored or the file is gone; an unreadable or unparsable file is
     * deleted, so the next call returns null instead of failing again.
     */
    public static AdOrder readAdOrder(String key) {
        Object filePath = SharedPreferencesUtil.instance(AD_SP_KEY).getData(UtilBase.getAppContext(), key, "");
        if (filePath != null) {
            File file = new File(filePath.toString());
            if (file.exists()) {
                try {
                    String json = FileUtils.readFile(file.getAbsolutePath());
                    LogUtil.d("json--:" + json);
                    return new Gson().fromJson(json, AdOrder.class);
                } catch (Exception e) {
                    LogUtil.e(e);
                    LogUtil.d("解析失败后尝试删除文件:", file.delete());
                }
            }
        }
        return null;
    }

    /**
     * On channel "20002" each holder in adMap is added in key order, without clearing earlier
     * reservations or reading the saved order. Otherwise reservations are cleared and only the
     * names the saved order lists are added, in its order, with unknown names skipped; for example
     * adMap {A, B, C} with order [C, X, A] reserves C then A and leaves out B.
     */
    public static void applyAdOrder() {
        if (UtilBase.getChannel(UtilBase.getAppContext()).equals("20002")) {
            Iterator<String> it = adMap.keySet().iterator();
            while (it.hasNext()) {
                AdBaseController.Companion.addReservedAdContainerHolder(adMap.get(it.next()));
            }
        } else {
            AdOrder order = readAdOrder(AD_ORDER);
            AdBaseController.Companion.clearReservedAdSetting();
            if (order == null || order.getOrder() == null) {
                Iterator<AdContainerHolder> it = adMap.values().iterator();
                while (it.hasNext()) {
                    AdBaseController.Companion.addReservedAdContainerHolder(it.next());
                }
            } else {
                for (OrderInfo orderInfo : order.getOrder()) {
                    if (adMap.containsKey(orderInfo.getName())) {
                        AdBaseController.Companion.addReservedAdContainerHolder(adMap.get(orderInfo.getName()));
                    }
                }
            }
        }
    }

    /**
     * Same scheme as saveAdOrder; write failures are logged, but an invalid key still throws from
     * getAdPath before the try.
     */
    public static void saveAdInfo(AdInfo adInfo, String key) {
        String filePath = getAdPath(key);
        String info = new Gson().toJson(adInfo);
        try {
            FileUtils.writeStringTo(filePath, info);
            SharedPreferencesUtil.instance(AD_SP_KEY).saveData(UtilBase.getAppContext(), key, filePath);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Same lookup, null cases and deletion of a bad file as readAdOrder.
     */
    public static AdInfo readAdInfo(String key) {
        Object filePath = SharedPreferencesUtil.instance(AD_SP_KEY).getData(UtilBase.getAppContext(), key, "");
        LogUtil.d("AD_LOG","readAdInfo",filePath);
        if (filePath != null) {
            File file;
            file = new File(filePath.toString());
            if (file.exists()) {
                try {
                    String json = FileUtils.readFile(file.getAbsolutePath());
                    LogUtil.d("AD_LOG","readAdInfo json:",json);
                    LogUtil.d("json--:" + json);
                    return new Gson().fromJson(json, AdInfo.class);
                } catch (Exception e) {
                    LogUtil.e(e);
                    LogUtil.d("解析失败后尝试删除文件:", file.delete());
                }
            }
        }
        return null;
    }

    //    先存到文件中吧，与SP相关的只存路径
    public static String getAdPath(String key) {
        new File(UtilBase.getFilesDir()).mkdirs();
        String path = UtilBase.getFilesDir() + key + ".json";
        if (!isInsideDir(UtilBase.getFilesDir(), path)) {
            throw new IllegalArgumentException("Invalid ad key: " + key);
        }
        return path;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test; the added separator
     * stops "/d/files2/a.json" from matching base "/d/files". A canonicalisation error counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * writeParcelable stores the class name ahead of the fields, and the raw marshalled bytes
     * replace any old file.
     */
    public static void saveParcelable(AdInfo info, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        Parcel p = Parcel.obtain();
        p.writeParcelable(info, 0);
        FileUtils.writeBytesTo(filePath, p.marshall());
        p.recycle();
    }

    /**
     * Returns null when readFileBytes does. Rewinding to position 0 after unmarshall is needed
     * before reading, and finally recycles the parcel even when reading throws.
     */
    public static AdInfo readAdParcelable(String filePath) {
        Parcel p = Parcel.obtain();
        try {
            byte[] data = FileUtils.readFileBytes(filePath);
            if (data != null) {
                p.unmarshall(data, 0, data.length);
                p.setDataPosition(0);
                // saveParcelable writes via writeParcelable, so the class name precedes the data
                return p.readParcelable(AdInfo.class.getClassLoader());
            }
            return null;
        } finally {
            p.recycle();
        }
    }


    /**
     * Package kinds are tested in the order TV, HD, audit, so a package matching several gets the
     * first URL; when isSoPackage() is true nothing is fetched. Each placement is saved under its
     * own key, but savedAdOpenState is left alone, so readAllAdInfo must run afterwards.
     */
    public static void initAdState() {
        AdvertiseOpenState tempAdOpenSate = null;
        if (UtilBase.isTVPackage()) {
            tempAdOpenSate = analyzeState("https://cdn.example/api/ad_1.5.6/ad_settings_tv.json");
        } else if (UtilBase.isHDPackage()) {
            tempAdOpenSate = analyzeState("https://cdn.example/api/ad_1.5.6/ad_settings_hd.json");
        } else if (UtilBase.isAuditVersion()) {
            tempAdOpenSate = analyzeState("https://cdn.example/api/welnolio/ad_settings_mobile.json");
        } else if (UtilBase.isSoPackage()) {
            return;
        } else {
            tempAdOpenSate = analyzeState("https://cdn.example/api/ad_1.5.6/ad_settings_mobile.json");
        }
        if (tempAdOpenSate != null) {
            for (String adType : tempAdOpenSate.ad_states.keySet()) {
                saveAdInfo(tempAdOpenSate.ad_states.get(adType), adType);
            }
        }
    }

    /**
     * Keys outside this list stay on disk only. savedAdOpenState is created with code 0 on the
     * first hit, and a key whose file is missing keeps any value from an earlier call. The
     * returned map is savedAdOpenState's own, and null means nothing has been loaded.
     */
    public static Map<String, AdInfo> readAllAdInfo() {
        String[] adStateList = {AD_TYPE_FLASH,
                AD_TYPE_PLAY,
                AD_TYPE_PAUSE,
                AD_TYPE_FILMLIST,
                AD_TYPE_EXIT,
                AD_TYPE_SEARCH_LIST,
                AD_TYPE_RELATED,
                AD_TYPE_PLAY_PREF,
                AD_TYPE_REC,
                AD_TYPE_PLAY_COMPLETE,
                AD_TYPE_SMALL_VIDEO,
                AD_TYPE_LIVE,
        };
        for (String adType : adStateList) {
            AdInfo adInfo = readAdInfo(adType);
            if (adInfo != null) {
                if (savedAdOpenState == null) {
                    savedAdOpenState = new AdvertiseOpenState(0, new HashMap<String, AdInfo>());
                }
                savedAdOpenState.ad_states.put(adType, adInfo);
            }
        }
        return savedAdOpenState == null ? null : savedAdOpenState.ad_states;
    }

    public static boolean hasAdEnable(Map<String, AdInfo> data) {
        if (data != null) {
            boolean result = false;
            for (AdInfo value : data.values()) {
                if (value.isEnable()) {
                    result = true;
                    break;
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Returns null when nothing was read. The body is read once and then closed either way; Gson
     * parse errors are not caught and reach the caller.
     */
    @Nullable
    private static AdvertiseOpenState analyzeState(String url) {
        String remoteJson = null;
        okhttp3.Response response = HttpUtilForJava.askByOkHttp(url);
        if (response != null && response.isSuccessful()) {
//                注意！response.body().string()，只能调用一次
            try {
                final ResponseBody body = response.body();
                if (body != null)
                    remoteJson = body.string();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(e);
            }

        }
        if (response != null) {
            final ResponseBody toClose = response.body();
            if (toClose != null) {
                toClose.close();
            }
        }
        AdvertiseOpenState result = null;
        if (!TextUtil.isEmpty(remoteJson)) {
            result = new Gson().fromJson(remoteJson, AdvertiseOpenState.class);
        }
        return result;
    }


    /**
     * Null until readAllAdInfo has loaded the type. setType writes the key into the stored AdInfo
     * itself, so the map entry keeps it afterwards.
     */
    @Nullable
    public static AdInfo getAdInfo(String adType) {
        AdInfo info = null;
        if (adType == null) {
            return null;
        }
        if (savedAdOpenState != null && savedAdOpenState.getAd_states().containsKey(adType)) {
            info = savedAdOpenState.getAd_states().get(adType);
            if (info != null) {
                info.setType(adType);
            }
        }
        return info;
    }

    /**
     * 是否需要加载、展示广告，
     * 通过本地保存的json配置判断
     */
    public static boolean isEnable(String adType) {
        AdInfo info = getAdInfo(adType);
        Integer appCode = UtilBase.getVersionCode();
        if (info == null || appCode == null) return false;

        // Version bounds are inclusive: min 100 and max 150 accept 100 through 150. The random
        // draw runs last, only when the other tests pass, and is redrawn on every call, so two
        // calls for one type can disagree.
        return appCode >= info.getApp_minver()
                && appCode <= info.getApp_maxver()
                && info.isEnable()
                && inPerCent(info.getPercent());
    }

    /**
     * A percent of 0 or less never passes, since the draw is never negative.
     */
    private static Boolean inPerCent(int percent) {
        // The draw is 0..99, so percent 30 passes for draws 0..29, which is 30 of 100 values. 100
        // or above always passes.
        return (int) (Math.random() * 100) < percent;
    }

    /**
     * Gson fills it from the settings JSON by field name; ad_states maps placement keys to their
     * AdInfo.
     */
    public static class AdvertiseOpenState {

        int code;
        Map<String, AdInfo> ad_states;

        public AdvertiseOpenState(int code, Map<String, AdInfo> ad_states) {
            this.code = code;
            this.ad_states = ad_states;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Map<String, AdInfo> getAd_states() {
            return ad_states;
        }

        public void setAd_states(Map<String, AdInfo> ad_states) {
            this.ad_states = ad_states;
        }
    }

}
