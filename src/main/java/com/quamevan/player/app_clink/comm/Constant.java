/*
 * Shared integer and string codes for casting: renderer transport-state strings, link error codes,
 * playback states, and the castability codes returned by CLinkUtils.
 */
package com.quamevan.player.app_clink.comm;

public class Constant {
    /**
     * Strings matching UPnP AVTransport transport states and the OK status value.
     */
    public class MediaControllState {
    	
        public static final String MCS_STATE_PLAYING = "PLAYING";
        public static final String MCS_STATE_STOPPED = "STOPPED";
        public static final String MCS_STATE_PAUSED = "PAUSED_PLAYBACK";
        public static final String MCS_STATE_TRANSITIONING = "TRANSITIONING";
    	
        public static final String MCS_STATUS_OK = "OK";
        
    }

    /**
     * Error codes for link operations; 0 means no error.
     */
    public class ClinkError {
        public static final int LINK_NOERROR = 0;
        public static final int LINK_DEVICE_NULL = 1;
        public static final int LINK_PLAY_SETURL = 2;
        public static final int LINK_PLAY_FAILED = 3;
        public static final int LINK_PLAY_GETMEDIAINFO = 4;
        public static final int LINK_PLAY_GETPOSINFO = 5;
        public static final int LINK_PLAY_STOP_ERROR = 6;
        public static final int LINK_PLAY_PAUSE_ERROR = 7;
        public static final int LINK_NEXT_STAGE_ERROR = 8;
        public static final int LINK_SEEK_FAILED = 9;
    }

    public class ClinkPlayStatus {
        public static final int PLAY_STATUS_INIT = 0;
        public static final int PLAY_STATUS_PLAYING = 1;
        public static final int PLAY_STATUS_PAUSE = 2;
        public static final int PLAY_STATUS_STOP = 3;
        public static final int PLAY_STATUS_FAILED = 4;
        public static final int PLAY_STATUS_NEXTSTAGE = 5;
    }

    /**
     * Values 1 to 4 are mapped in order onto the message array in CLinkUtils.getCanLinkErrTextRes,
     * so they must stay contiguous from 1 and in the same order as that array.
     */
    public class CanCLinkState {
        public static final int CANLINK_NOERROR = 0;
        public static final int CANLINK_ADDR_ERROR = 1;

        public static final int CANLINK_BT_NOTDOWNLOAD = 2;

        public static final int CANLINK_NONSUPPORT_BILIBILI = 3;
        public static final int CANLINK_NONSUPPORT_CONCAT = 4;

        /**
         * Upper bound of the mapped range; it and anything above it map to the unknown message.
         */
        public static final int CANLINK_UNKNOW = 99;
    }
}
