/*
 * Message passed on the EventBus: an int type plus an arbitrary payload. The optional PostDLEvent
 * callback starts null and can be set afterwards.
 */
package com.quamevan.player.common.download;

public class DownloadTaskEvent extends TaskEventBase{
    public int mMsgType;
    public Object mMsgData;

    public DownloadTaskEvent( int msgType, Object msgData )
    {
        mMsgType = msgType;
        mMsgData = msgData;
        postDLEvent = null;
    }

    public interface PostDLEvent
    {
        public void post(DownloadTaskEvent ev);
    }
    public PostDLEvent postDLEvent;

    public void setPostDLEvent(PostDLEvent ev)
    {
        postDLEvent = ev;
    }
}
