/*
 * Carries one playback request. It names the film and stage to play by row ids, film id, stage
 * index or the FilmMain/FilmStage beans, and it holds the play, download and origin URLs, the live
 * and local-path flags, and head/tail maps keyed by quality. The bean setters keep the derived ids
 * and the isStage flag in step, whereas the constructors assign fields directly. Head and tail
 * maps arrive through pickUpExtra and are turned into millisecond offsets lazily, for the current
 * quality, by getHeadPos and getTailPos.
 */
package com.quamevan.player.paly;

import android.support.annotation.Nullable;

import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PlayVideoEventBase {
    private Long realFilmID;

    private Long filmStageId;
    private Long stageIndex = null;
    private String filmId = null;
    private int groupFlag = 0;

    private String playUrl;    //当前播放地址
    private String downloadUrl;//当前下载地址
    private String originUrl; //当前原始地址
    private boolean isLocalPath;
    /**
     * Set true by setFilmStageId and by setFilmStage with a stage, and false by
     * setFilmStage(null); every constructor leaves it false.
     */
    private boolean isStage = false;
    private String url;
    private boolean isLive = false;
    private boolean forceUseUrlPlay = false;

    private FilmMain filmMain;
    private FilmStage filmStage;
    private String quality;

    /**
     * Read by getHeadPos with quality as the key; a Long value there is taken as seconds.
     */
    private LinkedHashMap<?, ?> heads;

    private LinkedHashMap<?, ?> tails;

    /**
     * Cached head offset in milliseconds; 0 means not yet computed or none.
     */
    private long headPos;

    private long tailPos;

    private int downloadPercent;


    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }


    public boolean isStage() {
        return isStage;
    }


    /**
     * -1 marks no film row and no stage row.
     */
    public PlayVideoEventBase() {
        this(false, null, -1L, null, -1L, null);
    }


    /**
     * Requires a non-null stage whose getFilmMain() is non-null; the real film id and the FilmMain
     * both come from it.
     */
    public PlayVideoEventBase(boolean isLive, Long filmStageId, FilmStage mFilmStage){
        this(isLive, null, mFilmStage.getFilmMain().getId(), mFilmStage.getFilmMain(), filmStageId, mFilmStage);
    }


    /**
     * Leaves realFilmID and filmStageId null rather than -1, and sets no beans.
     */
    public PlayVideoEventBase(boolean isLive, Long stageIndex, String filmId){
        this.isLive = isLive;
        this.stageIndex = stageIndex;
        this.filmId = filmId;
    }


    public PlayVideoEventBase(boolean isLive, Long realFilmID, @Nullable FilmMain filmMain) {
        this(isLive, null, realFilmID, filmMain, -1L, null);
    }

    /**
     * Assigns fields directly, so unlike the setters it does not derive filmId or stageIndex from
     * the beans, and isStage stays false.
     */
    public PlayVideoEventBase(boolean isLive, String url, Long realFilmID, FilmMain filmMain, Long filmStageId,
                              FilmStage mFilmStage) {
        this.isLive = isLive;
        this.url = url;
        this.realFilmID = realFilmID;
        this.filmStageId = filmStageId;
        this.filmStage = mFilmStage;
        this.filmMain = filmMain;
    }


    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }

    public void setPlayUrl(String playUrl, @Nullable String downloadUrl, String originUrl, boolean isLocalPath){
        this.playUrl = playUrl;
        setDownloadUrl(downloadUrl);
        setOriginUrl(originUrl);
        this.isLocalPath = isLocalPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Long getRealFilmID() {
        return realFilmID;
    }

    public void setRealFilmID(Long realFilmID) {
        this.realFilmID = realFilmID;
    }

    public FilmMain getFilmMain() {
        return filmMain;
    }

    /**
     * A non-null film also overwrites realFilmID and filmId; null leaves both as they are.
     */
    public void setFilmMain(FilmMain filmMain) {
        this.filmMain = filmMain;
        if (null != filmMain) {
            setRealFilmID(filmMain.getId());
            setFilmId(filmMain.getFilm_id());
        }
    }

    public FilmStage getFilmStage() {
        return filmStage;
    }

    public void setFilmStage(FilmStage filmStage) {
        this.filmStage = filmStage;
        if (null != filmStage) {
            setFilmStageId(filmStage.getId());
            setStageIndex(filmStage.getStage_index());
            isStage = true;
        } else {
            isStage = false;
        }
    }

    public Long getFilmStageId() {
        return filmStageId;
    }

    /**
     * Marks the event as a stage for any argument, null included.
     */
    public void setFilmStageId(Long filmStageId) {
        this.filmStageId = filmStageId;
        isStage = true;
    }

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Joins the film name with the stage name after the film name is removed from it. For example,
     * film "Show" and stage "Show Episode 2" give "Show" + " " + " Episode 2" = "Show  Episode 2".
     * A film alone returns its own name, and with no film the result is empty.
     */
    public String getVideoName() {
        if (null != filmStage && null != filmMain) {
            return filmMain.getName() + " " + (filmMain.getName() != null ? filmStage.getName().replace(filmMain.getName(), "") : filmStage.getName());
        } else if (null != filmMain) {
            return filmMain.getName();
        } else {
            return "";
        }
    }

    public boolean isLocalPath() {
        return isLocalPath;
    }

    public void setLocalPath(boolean localPath) {
        isLocalPath = localPath;
    }

    public LinkedHashMap<?, ?> getHeads() {
        return heads;
    }

    public void setHeads(LinkedHashMap<?, ?> heads) {
        this.heads = heads;
    }

    public LinkedHashMap<?, ?> getTails() {
        return tails;
    }

    public void setTails(LinkedHashMap<?, ?> tails) {
        this.tails = tails;
    }


    /**
     * Reads only HashMap instances, subclasses included; a null extra or any other type leaves
     * heads and tails unchanged.
     */
    public void pickUpExtra(Object extra){
        if(null != extra){
            if(extra instanceof HashMap){
                this.setHeads(PluginMidWareManager.Companion.pickUpHeadExtra((HashMap) extra));
                this.setTails(PluginMidWareManager.Companion.pickUpTailExtra((HashMap) extra));
            }
        }
    }

    public Long getStageIndex() {
        return stageIndex;
    }

    public void setStageIndex(Long stageIndex) {
        this.stageIndex = stageIndex;
    }

    /**
     * Looks up heads by the current quality and turns Long seconds into milliseconds, so 90
     * becomes 90000. A positive result is cached and returned on later calls even if quality or
     * heads change. A 0 result, a missing map or a non-Long value is recomputed on every call.
     */
    public long getHeadPos() {
        if(headPos >0) return headPos;
        LinkedHashMap heads = getHeads();
        if (null == heads) {
            return 0;
        }
        Object seconds = heads.get(quality);
        headPos = (seconds instanceof Long ? (Long)seconds : 0) * 1000;
        return headPos;
    }

    /**
     * Works like getHeadPos, using tails and tailPos.
     */
    public long getTailPos() {
        if(tailPos >0) return tailPos;
        LinkedHashMap tails = getTails();
        if (null == tails) {
            return 0;
        }
        Object seconds = tails.get(quality);
        tailPos = (seconds instanceof Long ? (Long)seconds : 0) * 1000;
        return tailPos;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }
}
