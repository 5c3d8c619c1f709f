package com.quamevan.player.filter;

/**
 * Events of the play screen's related list: action 0 shows (bol) or hides its empty view, 1 checks
 * ad exposure, 2 and 3 insert ads, 4 reloads for film id data (download id data1).
 */
public class RelatedEvent {
    public int action;
    public boolean bol;
    public String data;
    public Long data1;

    public RelatedEvent() {
    }

    public RelatedEvent(int action) {
        this.action = action;
    }

    public RelatedEvent(boolean bol) {
        this.action = 0;
        this.bol = bol;
    }
}
