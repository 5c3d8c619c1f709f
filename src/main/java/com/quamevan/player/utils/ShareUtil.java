/*
 * Drives social sharing through the Umeng share SDK and records when the user last shared.
 * initShareBaseInfo fetches a share config as JSON (link, app and film titles, descriptions,
 * image) and caches it in the static shareBaseEvent. If that cache is empty, shareApp first loads
 * it on an IO thread and then dispatches on the main thread. WEIXIN_CIRCLE gets a plain-text
 * message from shareNoLinks, and any other platform gets a web card from shareWithLinks; each has
 * an app variant that reads the static config and a film variant that reads a passed ShareEvent. A
 * SharedPreferences file stores the last share timestamp and which recommended films were shared,
 * while getPlayEventData and getPlayUrl are standalone helpers.
 */
package com.quamevan.player.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.HttpUtilForJava;
import com.quamevan.player.paly.PlayVideoEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.altevia.player.db.film.DBFilmManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShareUtil {
    private final static String TAG = "ShareUtil";
    /**
     * Process-wide cache of the last successfully parsed config; it is read by shareApp and by the
     * app variants of shareWithLinks and shareNoLinks, and replaced only by initShareBaseInfo.
     */
    public static ShareEvent shareBaseEvent;

    /**
     * Filled by Gson from the config JSON by matching field names to keys, so the snake_case names
     * must match the server keys. The Boolean and Float fields stay null when their key is absent,
     * and code stays 0.
     */
    public static class ShareEvent {
        int code;
        //链接相关地址

        String share_url;
        String share_film_tile;
        String share_film_desc;
        String share_app_tile;
        String share_app_desc;
        /*分享的图片路径*/
        String share_image;
        Boolean play_rec_tip_enabled;/*是否显示播放推荐弹窗*/
        Float play_rec_successed_interval;/*时间点*/
        Float play_rec_failed_interval;/*时间点*/
        String play_rec_title;/*标题*/

        public Boolean getPlay_rec_tip_enabled() {
            return play_rec_tip_enabled;
        }

        public void setPlay_rec_tip_enabled(Boolean play_rec_tip_enabled) {
            this.play_rec_tip_enabled = play_rec_tip_enabled;
        }

        public Float getPlay_rec_successed_interval() {
            return play_rec_successed_interval;
        }

        public void setPlay_rec_successed_interval(Float play_rec_successed_interval) {
            this.play_rec_successed_interval = play_rec_successed_interval;
        }

        public Float getPlay_rec_failed_interval() {
            return play_rec_failed_interval;
        }

        public void setPlay_rec_failed_interval(Float play_rec_failed_interval) {
            this.play_rec_failed_interval = play_rec_failed_interval;
        }

        public String getPlay_rec_title() {
            return play_rec_title;
        }

        public void setPlay_rec_title(String play_rec_title) {
            this.play_rec_title = play_rec_title;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShare_film_tile() {
            return share_film_tile;
        }

        public void setShare_film_tile(String share_film_tile) {
            this.share_film_tile = share_film_tile;
        }

        public String getShare_film_desc() {
            return share_film_desc;
        }

        public void setShare_film_desc(String share_film_desc) {
            this.share_film_desc = share_film_desc;
        }

        public String getShare_app_tile() {
            return share_app_tile;
        }

        public void setShare_app_tile(String share_app_tile) {
            this.share_app_tile = share_app_tile;
        }

        public String getShare_app_desc() {
            return share_app_desc;
        }

        public void setShare_app_desc(String share_app_desc) {
            this.share_app_desc = share_app_desc;
        }

        public String getShare_image() {
            return share_image;
        }

        public void setShare_image(String share_image) {
            this.share_image = share_image;
        }
    }


    /**
     * SharedPreferences file holding both the last-share timestamp and one boolean flag per shared
     * recommended film uuid.
     */
    private static final String sharedPFShareStateFileName = "sharedpShareState";

    /**
     * Key of the last-share timestamp inside that file; film uuids are stored as keys in the same
     * file.
     */
    private static final String action_name = "noShareLastTimestamp";

    /**
     * 超过7天没有分享
     */
    public static boolean isOverdueNonShare() {
        // Defaults to 0 when nothing was saved, so before the first saveTime the gap is the whole
        // epoch and the method returns true.
        long lastTime = SharedPreferencesUtil.instance(sharedPFShareStateFileName).getData(UtilBase.getAppContext(), action_name, 0L);
        long nowTime = System.currentTimeMillis();
        LogUtil.d(TAG, "lastTime--:" + lastTime / 1000 / 60 + "--nowTime--:" + nowTime / 1000);
        // Strictly greater than 7 days in milliseconds (604,800,000), so a gap of exactly 7 days
        // still counts as not overdue.
        if (nowTime - lastTime > TimeUnit.DAYS.toMillis(7)){
            return true;
        }
        return false;
    }

    /**
     * True only for a film that is in the recommend table and whose uuid has not yet been flagged
     * by saveRecMovieId; an unflagged uuid reads as false by default.
     */
    public static boolean isRecMovieNeedShared(Context context, String uuid){
        return DBFilmManager.isExistsInRecommend(context, uuid) &&
                !SharedPreferencesUtil.instance(sharedPFShareStateFileName).getData(UtilBase.getAppContext(), uuid, false);
    }

    /**
     * isOverdueNonShare subtracts this value from System.currentTimeMillis, so callers must pass
     * epoch milliseconds.
     */
    public static void saveTime(long tim) {
        SharedPreferencesUtil.instance(sharedPFShareStateFileName).saveData(UtilBase.getAppContext(), action_name, tim);
    }

    /**
     * Sets a permanent flag for this uuid, after which isRecMovieNeedShared returns false for it.
     */
    public static void saveRecMovieId(String uuid){
        SharedPreferencesUtil.instance(sharedPFShareStateFileName).saveData(UtilBase.getAppContext(), uuid,true);
    }

    /**
     * Builds the url, img_url, title and description share fields, preferring the stage (episode)
     * over the main film. Returns null when both are null.
     */
    public static Map<String, String> getPlayEventData(PlayVideoEvent event) {
        Map<String, String> shareMap = new HashMap<>();
        if (event.getFilmStage() != null) {
            shareMap.put("url", event.getFilmStage().getUrl());
            shareMap.put("img_url", event.getFilmMain().getImageurl());
            // Example: main name "Film" with stage name "Ep 3" gives the title "Film[Ep 3]".
            shareMap.put("title", event.getFilmMain().getName() + "[" + event.getFilmStage().getName() + "]");
            // Falls back to a fixed promotional sentence that embeds the film name when the detail
            // is null or empty.
            shareMap.put("description", event.getFilmMain().getDetail() !=null &&
                            event.getFilmMain().getDetail().length() > 0 ? event.getFilmMain().getDetail() :
                            "我正在使用木星影院观看" + event.getFilmMain().getName() + "\n打开又惊喜");
            return shareMap;
        } else if (event.getFilmMain() != null) {
            shareMap.put("url", event.getFilmMain().getUrl());
            shareMap.put("img_url", event.getFilmMain().getImageurl());
            shareMap.put("title", event.getFilmMain().getName());
            shareMap.put("description", event.getFilmMain().getDetail() !=null &&
                    event.getFilmMain().getDetail().length() > 0 ? event.getFilmMain().getDetail() :
                    "我正在使用木星影院观看" + event.getFilmMain().getName() + "\n打开又惊喜");
            return shareMap;
        }
        return null;
    }

    /**
     * Synchronous GET with 6-second connect, write and read timeouts, so it blocks the calling
     * thread and must not run on the Android main thread. Returns the body text, or null on any IO
     * error or non-2xx status.
     */
    public static String getPlayUrl(String url) {
        String data = null;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .writeTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url).build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }

        if (response != null && response.isSuccessful()) {
            try {
                data = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
        } else if (response != null) {
            // A failed response is closed here so its connection is released. The success branch
            // relies on string() consuming the body.
            response.close();
        }
        return data;
    }


    @Nullable
    public static ShareEvent initShareBaseInfo() {
        String share_info_url = "https://share-config.example/contact_ss/share_info.json";
        // The HD package check is tested first, so it wins over the audit version check when both
        // are true.
        if (UtilBase.isHDPackage()) {
            share_info_url = "https://share-config.example/contact_ss/share_info_hd.json";
        } else if (UtilBase.isAuditVersion()) {
            share_info_url = "https://share-config.example/contact_ss/welnolio/share_info.json";
        }
        // This is a blocking request; shareApp calls this method from an IO scheduler.
        Response response = HttpUtilForJava.askByOkHttp(share_info_url);
        String share_info = null;

        if (null != response && response.isSuccessful()) {
            try {
                if (response.body() != null)
                    share_info = response.body().string();
                else
                    share_info = " ";
            } catch (IOException e) {
                LogUtil.e(e);
                e.printStackTrace();
            }
        } else if (null != response) {
            response.close();
        }
        // A failed, empty or malformed fetch leaves any earlier cached config in place and
        // returns it unchanged, so the result is null only if nothing has ever loaded.
        if (!TextUtil.isEmpty(share_info)) {
            try {
                shareBaseEvent = new Gson().fromJson(share_info, ShareEvent.class);
            } catch (JsonParseException e) {
                LogUtil.e(e);
            }
        }

        // May be null, which shareApp treats as "nothing to share".
        return shareBaseEvent;
    }

    public static void shareApp(final Activity activity,
                                final Context context,
                                final UMShareListener umShareListener,
                                final SHARE_MEDIA share_media) {
        // Without a network connection the share is abandoned with a toast before any config
        // fetch.
        if (!NetUtil.Companion.isNetworkAvailable()) {
            ToastUtils.show(TextUtil.getString(R.string.net_not_available));
            return;
        }

        // With no cached config, it is loaded off the main thread and the share runs on the main
        // thread once loading finishes. If loading still yields null, nothing is emitted, so no
        // share and no toast follow.
        if (shareBaseEvent == null) {
            Observable.create(new ObservableOnSubscribe<ShareEvent>() {
                @Override
                public void subscribe(ObservableEmitter<ShareEvent> e) throws Exception {
                    // Also assigns the static cache, so later shares skip this fetch.
                    shareBaseEvent = initShareBaseInfo();
                    if (null != shareBaseEvent) {
                        e.onNext(shareBaseEvent);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ShareEvent>() {
                        @Override
                        public void accept(ShareEvent shareEvent) throws Exception {
                            // WEIXIN_CIRCLE gets a text-only message; every other platform,
                            // including a null one, gets a web card.
                            if (share_media != null && share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                shareNoLinks(activity, context, share_media, umShareListener);
                            } else {
                                shareWithLinks(activity, context, share_media, umShareListener);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable);
                        }
                    });
        } else {
            if (share_media != null && share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareNoLinks(activity, context, share_media, umShareListener);
            } else {
                shareWithLinks(activity, context, share_media, umShareListener);
            }
        }
    }

    /**
     * Same platform dispatch as shareApp, but it uses the film fields of the ShareEvent passed in.
     * That parameter hides the static shareBaseEvent, and no network check or fetch is done.
     */
    public static void shareMovie(Activity activity,
                                  final Context context,
                                  final ShareEvent shareBaseEvent,
                                  final UMShareListener umShareListener,
                                  final SHARE_MEDIA share_media) {
        if (share_media != null && share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            shareNoLinks(activity, context, shareBaseEvent, share_media, umShareListener);
        } else {
            shareWithLinks(activity, context, shareBaseEvent, share_media, umShareListener);
        }
    }

    /**
     * 添加底部自定义UI
     */
    public static void shareAddButton(Activity activity,
                                      Context context,
                                      ShareBoardlistener shareboardlistener) {
        // Only these four platforms are offered, each kept only if its app is installed. If none
        // is installed, the board opens with an empty list.
        SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.QQ
                , SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        List<SHARE_MEDIA> list = new ArrayList<>();
        for (SHARE_MEDIA temp : platforms) {
            boolean isInstall = UMShareAPI.get(activity).isInstall(activity, temp);
            if (isInstall) {
                list.add(temp);
            }
        }

        new ShareAction(activity).setDisplayList(list.toArray(new SHARE_MEDIA[list.size()]))
                .setShareboardclickCallback(shareboardlistener)
                .open();
    }


    /**
     * 分享全部
     */
    public static void shareWithLinks(Activity activity,
                                      Context context,
                                      SHARE_MEDIA platform,
                                      UMShareListener umShareListener) {
        if (null == shareBaseEvent) {
            ToastUtils.show(TextUtil.getString(R.string.share_false_lack_info));
            return;
        }
        UMWeb web = new UMWeb(shareBaseEvent.share_url);
        web.setTitle(shareBaseEvent.share_app_tile);//标题
        UMImage thumb = new UMImage(context,R.mipmap.ic_super_video);
        web.setThumb(thumb);  //缩略图
        web.setDescription(shareBaseEvent.share_app_desc);//描述


        new ShareAction(activity)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .withMedia(web)
                .share();
    }

    /**
     * 分享全部
     */
    public static void shareWithLinks(Activity activity,
                                      Context context,
                                      ShareEvent shareEvent,
                                      SHARE_MEDIA platform,
                                      UMShareListener umShareListener) {
        if (null == shareEvent) {
            ToastUtils.show(TextUtil.getString(R.string.share_false_lack_info));
            return;
        }
        UMWeb web = new UMWeb(shareEvent.share_url);
        web.setTitle(shareEvent.share_film_tile);//标题
        UMImage thumb = new UMImage(context,shareEvent.share_image);
        web.setThumb(thumb);  //缩略图
        web.setDescription(shareEvent.share_film_desc);//描述


        new ShareAction(activity)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .withMedia(web)
                .share();
    }

    /**
     * 纯文字分享
     */
    public static void shareNoLinks(Activity activity,
                                    Context context,
                                    SHARE_MEDIA platform,
                                    UMShareListener umShareListener) {
        if (null == shareBaseEvent) {
            ToastUtils.show(TextUtil.getString(R.string.share_false_lack_info));
            return;
        }
        String shareMsg = shareBaseEvent.share_app_tile + "\n" +
                shareBaseEvent.share_app_desc + "\n" +
                TextUtil.getString(R.string.click_and_watch) +
                shareBaseEvent.share_url;
        new ShareAction(activity)
                .setPlatform(platform)
                .withText(shareMsg)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * 纯文字分享
     */
    public static void shareNoLinks(Activity activity,
                                    Context context,
                                    ShareEvent shareBaseEvent,
                                    SHARE_MEDIA platform,
                                    UMShareListener umShareListener) {
        if (null == shareBaseEvent) {
            ToastUtils.show(TextUtil.getString(R.string.share_false_lack_info));
            return;
        }
        StringBuffer shareMsg = new StringBuffer("《 ")
                .append(shareBaseEvent.share_film_tile)
                .append(" 》 \n")
                .append(TextUtil.getString(R.string.movie_des))
                .append(trimDes(shareBaseEvent.share_film_desc))
                .append("\n")
                .append(TextUtil.getString(R.string.click_and_watch))
                .append(shareBaseEvent.share_url);
        new ShareAction(activity)
                .setPlatform(platform)
                .withText(shareMsg.toString())
                .setCallback(umShareListener)
                .share();
    }


    /**
     * @param des 传入字符串
     * @return 超过部分用省略号给出
     */
    private static String trimDes(String des) {
        int number = 51;
        if (!TextUtil.isEmpty(des) && des.length() >= number) {
            des = des.substring(0, number - 3) + "...";
        }
        return des;
    }



}
