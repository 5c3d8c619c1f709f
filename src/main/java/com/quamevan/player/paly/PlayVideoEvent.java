/*
 * Extends the base play request with an integer id, a reset flag, a target play position, an
 * auto-switch-origin flag that starts true, and a set of used origins. Its constructors only
 * forward to the base constructors; the reset variant then also sets reset. Ids come from a static
 * atomic counter through nextId and must be assigned with setId. cloneSelf copies the request's
 * identifiers, beans, URLs and flags into another event.
 */
package com.quamevan.player.paly;

import android.support.annotation.Nullable;

import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayVideoEvent extends PlayVideoEventBase{

    /**
     * Process-wide counter shared by all events. nextId hands out 1, 2, 3 and so on atomically,
     * but no constructor assigns an id, so id stays 0 until setId is called.
     */
    private static AtomicInteger IdGenerator = new AtomicInteger(0);
    private int id;
    private boolean ifAutoSwitchOrigin = true;
    private boolean reset;
    /**
     * Stays -1 until a caller sets a position.
     */
    private int targetPlayPos = -1;
    private Set<String> usedOrigins;

    public PlayVideoEvent() {
    }

    public PlayVideoEvent(boolean isLive, long realFilmId, @Nullable FilmMain filmMain) {
        super(isLive, realFilmId, filmMain);
    }

    public PlayVideoEvent(boolean isLive, long filmStageId, FilmStage mFilmStage) {
        super(isLive, filmStageId, mFilmStage);
    }

    public PlayVideoEvent(boolean isLive, Long stageIndex, String filmId) {
        super(isLive, stageIndex, filmId);
    }

    public PlayVideoEvent(boolean isLive,String url, Long realFilmID, FilmMain filmMain, Long filmStageId,
                          FilmStage mFilmStage) {
        super(isLive, url, realFilmID, filmMain, filmStageId, mFilmStage);
    }

    public PlayVideoEvent(boolean isLive, String url, Long realFilmID, FilmMain filmMain,
                          Long filmStageId, FilmStage mFilmStage, boolean reset) {
        super(isLive, url, realFilmID, filmMain, filmStageId, mFilmStage);
        setReset(reset);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static int nextId(){
        return IdGenerator.incrementAndGet();
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    /**
     * Fills self, or a new event when self is null, and returns it; the id is copied only when
     * keepId is true. Order matters: setFilmMain and setFilmStage run after the plain id setters
     * and, for non-null beans, overwrite realFilmID, filmId, filmStageId and stageIndex from them,
     * while setFilmStage(null) resets isStage to false. Quality, heads, tails, cached positions
     * and download percent are not copied, and both events share the same usedOrigins Set.
     */
    public PlayVideoEvent cloneSelf(PlayVideoEvent self, boolean keepId) {
        if (null == self) {
            self = new PlayVideoEvent();
        }

        if (keepId) {
            self.setId(getId());
        }
        self.setRealFilmID(getRealFilmID());
        self.setFilmStageId(getFilmStageId());
        self.setGroupFlag(getGroupFlag());
        self.setFilmId(getFilmId());
        self.setRealFilmID(getRealFilmID());
        self.setStageIndex(getStageIndex());
        self.setFilmMain(getFilmMain());
        self.setFilmStage(getFilmStage());
        self.setReset(isReset());
        self.setPlayUrl(getPlayUrl(), getDownloadUrl(), getOriginUrl(), isLocalPath());
        self.setUrl(getUrl());
        self.setLive(isLive());
        self.setTargetPlayPos(getTargetPlayPos());
        self.setIfAutoSwitchOrigin(isIfAutoSwitchOrigin());
        self.setUsedOrigins(getUsedOrigins());

        return self;
    }

    public Set<String> getUsedOrigins() {
        return usedOrigins;
    }

    public void setUsedOrigins(Set<String> usedOrigins) {
        this.usedOrigins = usedOrigins;
    }

    public boolean isIfAutoSwitchOrigin() {
        return ifAutoSwitchOrigin;
    }

    public void setIfAutoSwitchOrigin(boolean ifAutoSwitchOrigin) {
        this.ifAutoSwitchOrigin = ifAutoSwitchOrigin;
    }

    public int getTargetPlayPos() {
        return targetPlayPos;
    }

    public void setTargetPlayPos(int targetPlayPos) {
        this.targetPlayPos = targetPlayPos;
    }
}
