/*
 * Holds a serializable snapshot of what is being played: film row id, film id, film and stage
 * names, stage row id and index, the chosen play URL, the source string and the BT-source flag. It
 * can be built three ways: from a FilmMain with an optional FilmStage, from an existing snapshot
 * moved to another stage, or from a PlayVideoEvent. In each case the film-level fields come from
 * the film or the earlier snapshot, and the stage-level fields come from the stage when one is
 * given. Fields are public and can also be reached through plain setters and getters.
 */
package com.quamevan.player.paly;

import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.io.Serializable;

public class ControlInputData implements Serializable {

    /**
     * True only when the film's source_flag equals 1; every construction path derives it the same
     * way.
     */
    public boolean    mIsBTSource;
    public String     mSource;

    public String     mFilmId;
    public String     mPlayUrl;
    public String     mFilmName;
    public String     mStageName;
    public long       mFilmAutoID;
    public long       mStageAutoId;
    public long       mStageIndex;

    /**
     * Requires a non-null main. With a stage, its id, index, name and URL are used. Without one,
     * the stage fields stay 0 or null and the URL falls back to the film's own url.
     */
    public ControlInputData(FilmMain main, FilmStage stage) {
        this.mFilmAutoID    = main.getId();
        this.mFilmId        = main.getFilm_id();
        this.mFilmName      = main.getName();
        this.mIsBTSource    = (main.getSource_flag() == 1);
        this.mSource        = main.getSource();
        if (stage != null) {
            this.mStageAutoId   = stage.getId();
            this.mStageIndex    = stage.getStage_index();
            this.mStageName     = stage.getName();
            this.mPlayUrl       = stage.getUrl();
        } else {
            this.mPlayUrl       = main.getUrl();
        }
    }


    public ControlInputData(ControlInputData data, FilmStage stage){
        initData(data, stage);
    }

    /**
     * Requires the event to carry a FilmMain and a non-null real film id, because that id is
     * unboxed into a long. The play URL always comes from the event, never from the stage, even
     * when a stage is present.
     */
    public ControlInputData(PlayVideoEvent event) {
        this.mFilmAutoID    = event.getRealFilmID();
        this.mFilmId        = event.getFilmMain().getFilm_id();
        this.mFilmName      = event.getFilmMain().getName();
        FilmStage filmStage = event.getFilmStage();
        if (filmStage != null) {
            this.mStageAutoId   = filmStage.getId();
            this.mStageIndex    = filmStage.getStage_index();
            this.mStageName     = filmStage.getName();
        }
        this.mPlayUrl       = event.getPlayUrl();
        this.mSource        = event.getFilmMain().getSource();
        this.mIsBTSource    = event.getFilmMain().getSource_flag() == 1;
    }

    /**
     * Copies only the film-level fields from data; the stage fields come from the new stage. When
     * stage is null, this object's stage id, index and name are left as they were, which is 0/null
     * right after the copy constructor, and the URL is taken from data.
     */
    public void initData(ControlInputData data, FilmStage stage){
        this.mFilmAutoID    = data.mFilmAutoID;
        this.mFilmId        = data.mFilmId;
        this.mFilmName      = data.mFilmName;
        this.mIsBTSource    = data.mIsBTSource;
        this.mSource        = data.mSource;
        if (stage != null) {
            this.mStageAutoId   = stage.getId();
            this.mStageIndex    = stage.getStage_index();
            this.mStageName     = stage.getName();
            this.mPlayUrl       = stage.getUrl();
        } else{
            this.mPlayUrl       = data.getPlayUrl();
        }
    }


    public void setFilmAutoID(long mFilmAutoID) {
        this.mFilmAutoID = mFilmAutoID;
    }

    public void setFilmId(String mFilmId) {
        this.mFilmId = mFilmId;
    }

    public void setFilmName(String mFilmName) {
        this.mFilmName = mFilmName;
    }

    public void setStageAutoId(long mStageAutoId) {
        this.mStageAutoId = mStageAutoId;
    }

    public void setStageIndex(long mStageIndex) {
        this.mStageIndex = mStageIndex;
    }

    public void setStageName(String mStageName) {
        this.mStageName = mStageName;
    }

    public void setPlayUrl(String mPlayUrl) {
        this.mPlayUrl = mPlayUrl;
    }

    public void setIsBTSource(boolean mIsBTSource) {
        this.mIsBTSource = mIsBTSource;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public long getFilmAutoID() {
        return mFilmAutoID;
    }

    public String getFilmId() {
        return mFilmId;
    }

    public String getFilmName() {
        return mFilmName;
    }

    public long getStageAutoId() {
        return mStageAutoId;
    }

    public long getStageIndex() {
        return mStageIndex;
    }

    public String getStageName() {
        return mStageName;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public boolean isIsBTSource() {
        return mIsBTSource;
    }

    public String getSource() {
        return mSource;
    }
}
