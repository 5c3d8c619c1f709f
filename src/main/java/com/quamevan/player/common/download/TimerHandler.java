/*
 * Runs a callback repeatedly on the looper's thread. Sleep posts the first delayed message
 * carrying the callback, and handleMessage runs it and reposts it after the same delay while the
 * flag is set. Because a message is already pending, setRunning(false) still lets the callback run
 * once more before the chain stops.
 */
package com.quamevan.player.common.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimerHandler extends Handler {

    /**
     * Starts true, so a chain repeats until it is switched off; it is read and written under the
     * handler's monitor.
     */
    protected Boolean mRunning = true;
    protected long mSleepMills;


    public TimerHandler(Looper looper) {
        super(looper);
    }

    public interface HandlerCallBack {
        void dosomthing();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        HandlerCallBack handlerCallBack = (HandlerCallBack) msg.obj;
        handlerCallBack.dosomthing(); //执行一下自定义事件
        if (isRunning()) { //继续发延时消息，继续计时
            Message message2 = new Message();
            message2.obj = msg.obj;
            sendMessageDelayed(message2, mSleepMills);
        }
    }

    public void setRunning(boolean running) {
        synchronized (this) {
            mRunning = running;
        }
    }

    public boolean isRunning(){
        synchronized (this) {
            return mRunning;
        }
    }

    public void Sleep(HandlerCallBack cb, long mills) {
        // The delay lives in one field, so a later call also changes the interval of a chain that
        // is already running.
        mSleepMills = mills;
        Message message = new Message();
        message.obj=cb;
        sendMessageDelayed(message,mSleepMills);    //设置开始延时消息的时机
    }
}
