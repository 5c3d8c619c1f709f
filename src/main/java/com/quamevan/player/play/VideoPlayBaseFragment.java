package com.quamevan.player.play;

/**
 * The film play screen (job 12). So far only the events its parts post to it; the screen itself
 * comes with the film play screen's issue.
 */
public class VideoPlayBaseFragment {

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
