/*
 * Routes in-process EventBus CommonEvents to handlers keyed by an integer action. Handlers
 * register once in a map shared through the companion object. The service is registered with the
 * default EventBus between onCreate and onDestroy. While it is registered, each posted event goes
 * to the handler whose handledAction equals event.action. Events with no registered handler are
 * ignored.
 */
package com.quamevan.player.common

import android.app.Service
import android.content.Intent
import android.os.IBinder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommonService : Service() {

    /**
     * POSTING delivers on the poster's thread, so handleEvent runs synchronously on whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventReceiveCommon(event: CommonEvent) {
        if (eventHandlerMap.containsKey(event.action)) {
            eventHandlerMap[event.action]?.handleEvent(event)
        }
    }


    companion object {
        val eventHandlerMap = HashMap<Int, CommonHandler>()

        /**
         * A second handler for an action that is already taken throws instead of replacing the
         * first, so each action has exactly one handler.
         */
        fun registerEventHandler(handler: CommonHandler) {
            if (eventHandlerMap.containsKey(handler.handledAction)) {
                throw IllegalStateException("${handler.handledAction} is already registered by ${handler.javaClass.name}")
            } else {
                eventHandlerMap[handler.handledAction] = handler
            }
        }
    }

    interface CommonHandler {
        val handledAction: Int
        fun handleEvent(event: CommonEvent)
    }

    class CommonEvent {
        var action: Int = 0
        var obj: Any? = null
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }
}
