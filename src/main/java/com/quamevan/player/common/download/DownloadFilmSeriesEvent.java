/*
 * Event carrying an integer message type and an arbitrary payload, both set by its only
 * constructor.
 */
package com.quamevan.player.common.download;

public class DownloadFilmSeriesEvent extends TaskEventBase {

    public int mMsgType;
    public Object mMsgData;

    public DownloadFilmSeriesEvent(int nType,Object data){
        mMsgType = nType;
        mMsgData = data;
    }
}
