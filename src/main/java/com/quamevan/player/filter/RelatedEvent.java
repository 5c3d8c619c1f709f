package com.quamevan.player.filter;

/**
 * Events of the play screen's related list: action 0 shows (showEmpty) or hides its empty view, 1
 * checks ad exposure, 2 and 3 insert ads, 4 reloads for film id data (real film id realFilmId).
 */
public class RelatedEvent {
    public int action;
    public boolean showEmpty;
    public String data;
    public Long realFilmId;

    public RelatedEvent() {
    }

    public RelatedEvent(int action) {
        this.action = action;
    }

    public RelatedEvent(boolean showEmpty) {
        this.action = 0;
        this.showEmpty = showEmpty;
    }
}
