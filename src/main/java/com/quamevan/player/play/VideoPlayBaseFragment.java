package com.quamevan.player.play;

import android.content.Context;

import com.altevia.player.db.film.bean.FilmMain;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.PlayVideoEvent;

/**
 * The film play screen (job 12). So far only the events its parts post to it; the screen itself
 * comes with the film play screen's issue.
 */
public class VideoPlayBaseFragment {

    /**
     * Opens the play screen for a film of the catalogue (its real film id): the play activity reads
     * the film from the sticky PlayVideoEvent.
     */
    public static void play(Context context, Long realFilmId) {
        UtilBase.startActivityWithStickyEvent(context, new PlayVideoEvent(false, realFilmId, (FilmMain) null),
                UtilBase.getPlayActivityClass(), null, false);
    }

    /**
     * A change of the screen's state: type 1 is the "urge an update" state, with urged true once
     * the film is urged for its newest episode, and urgeEnabled whether it can be urged now.
     */
    public static class VideoStateEvent {
        public final int type;
        public final boolean urged;
        public final boolean urgeEnabled;

        public VideoStateEvent(int type, boolean urged, boolean urgeEnabled) {
            this.type = type;
            this.urged = urged;
            this.urgeEnabled = urgeEnabled;
        }
    }
}
