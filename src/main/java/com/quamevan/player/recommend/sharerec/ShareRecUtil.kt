/*
 * Decides whether to ask the user to share a film, shows that prompt, and runs the share.
 * checkSharedRec is the entry point: it makes sure the share configuration in
 * ShareUtil.shareBaseEvent is loaded, on an IO thread if needed. checkShareDialog then asks
 * isOverdueShareRecLimit whether enough days have passed since the last share or refusal. If so,
 * the film's details are loaded from DBFilmManager, copied into the share event and offered in a
 * dialog; otherwise the caller's ShareTipClickListener is called at once. The last action and its
 * time are kept in the "GuideShareRec" preferences, and each accept or refuse updates them.
 */
package com.quamevan.player.recommend.sharerec

import android.app.Activity
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.view.View

import com.quamevan.player.common.ColorUtil
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.widget.CustomDialogFragment
import com.quamevan.player.recommend.R
import com.quamevan.player.utils.ShareUtil
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.altevia.player.db.film.DBFilmManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.ref.SoftReference
import java.util.Random

class ShareRecUtil {

    companion object {
        private const val SHARE_REC_ACTION_TYPE_DEFAULT = "default"
        private const val SHARE_REC_ACTION_TYPE_DO_SHARE = "doShare"
        private const val SHARE_REC_ACTION_TYPE_REFUSE_SHARE = "refuseShare"
        /**
         * Subscription of the latest film-info lookup, kept so that a new lookup can cancel the
         * previous one before it delivers.
         */
        private var shareDisposable: Disposable? = null

        /**
         * Writes the action under the "shareRecAction" key, then stores the time under a key equal
         * to the action itself, so doShare and refuseShare each keep their own last timestamp;
         * synchronized so concurrent callers do not interleave the two writes.
         */
        @Synchronized
        fun updateShareRecTime(actionType: String, time: Long) {
            updateShareRecAction(actionType)
            SharedPreferencesUtil.instance("GuideShareRec").saveData(UtilBase.getAppContext(), actionType, time)
        }

        private fun getLastShareRecTime(actionType: String): Long {
            // Returns -1 when no time has been stored for that action.
            return (SharedPreferencesUtil.instance("GuideShareRec").getData(UtilBase.getAppContext(), actionType, -1L) as Number).toLong()
        }

        @Synchronized
        fun updateShareRecAction(actionType: String) {
            SharedPreferencesUtil.instance("GuideShareRec").saveData(UtilBase.getAppContext(), "shareRecAction", actionType)
        }

        /**
         * Returns "default" until an update method has run, which makes isOverdueShareRecLimit
         * return false.
         */
        private fun getLastShareRecAction(): String {
            return SharedPreferencesUtil.instance("GuideShareRec").getData(UtilBase.getAppContext(), "shareRecAction", SHARE_REC_ACTION_TYPE_DEFAULT) as String
        }

        /**
         * The activity and fragment manager are held as soft references, so each later step checks
         * them for null before use.
         */
        fun checkSharedRec(refAct: SoftReference<Activity>, refFm: SoftReference<FragmentManager>, filmId: String, listener: ShareTipClickListener) {
            if (ShareUtil.shareBaseEvent == null) {
                // Loads the share configuration off the main thread and caches it in
                // ShareUtil.shareBaseEvent, so later calls take the synchronous branch; a null
                // result is turned into an error.
                Observable.create<ShareUtil.ShareEvent> {
                    ShareUtil.shareBaseEvent = ShareUtil.initShareBaseInfo()
                    if (ShareUtil.shareBaseEvent != null) {
                        it.onNext(ShareUtil.shareBaseEvent)
                    } else {
                        throw IllegalArgumentException(Throwable("ShareUtil.shareBaseEvent is null"))
                    }
                }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(Consumer {
                            checkShareDialog(refAct, refFm, filmId, it, listener)
                        }, Consumer {
                            LogUtil.e(it)
                            checkShareDialog(refAct, refFm, filmId, null, listener)
                        })

            } else {
                checkShareDialog(refAct, refFm, filmId, ShareUtil.shareBaseEvent, listener)
            }
        }

        private fun checkShareDialog(refAct: SoftReference<Activity>, refFm: SoftReference<FragmentManager>, filmId: String, baseEvent: ShareUtil.ShareEvent?, listener: ShareTipClickListener) {
            // When the prompt is due, the film's share info is read on an IO thread and the dialog
            // is shown on the main thread.
            if (isOverdueShareRecLimit(refAct, baseEvent)) {

                if (shareDisposable != null) {
                    shareDisposable?.dispose()
                }
                shareDisposable = Observable.create<DBFilmManager.ShareRecInfo> {
                    it.onNext(DBFilmManager.loadRecInfo(refAct.get(), filmId))
                }.
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(Consumer {
                            // The non-null assertion holds because isOverdueShareRecLimit returns
                            // false for a null event.
                            setShareEventFilm(baseEvent!!, it)
                            val limitRepeattime = TextUtil.getString(R.string.rec_need_share_interval)
                            showDialog(refAct, refFm, baseEvent, limitRepeattime, listener)
                        }, Consumer {
                            LogUtil.e(it)
                            updateShareRecTime(SHARE_REC_ACTION_TYPE_REFUSE_SHARE, System.currentTimeMillis())
                            listener.action()
                        })
            } else {
                listener.action()
            }
        }

        private fun showDialog(refAct: SoftReference<Activity>, refFm: SoftReference<FragmentManager>, baseEvent: ShareUtil.ShareEvent?, contentStr: String, listener: ShareTipClickListener) {
            val customDialog = CustomDialogFragment()
            customDialog.setContent(contentStr)
            customDialog.setConfirmText(TextUtil.getString(R.string.share_now))
            customDialog.setConfirmBtColor(ColorUtil.getColor(R.color.colorBlueText))
            customDialog.setCancelText(TextUtil.getString(R.string.refuse_to_share))
            customDialog.setIgnoreBtColor(ColorUtil.getColor(R.color.text_grey))
            // Refuse button records a refusal with the current time, so the next prompt waits
            // play_rec_failed_interval days, then lets the caller continue.
            customDialog.setIgnoreBtnOnBtnClickListener(object : CustomDialogFragment.OnBtnClickListener {
                override fun onClick(view: View?) {
                    customDialog.dismiss()
                    updateShareRecTime(SHARE_REC_ACTION_TYPE_REFUSE_SHARE, System.currentTimeMillis())
                    listener.action()
                }
            })
            // Share button opens the share board only while the activity is alive; the listener is
            // called later from the share result, not here.
            customDialog.setConfirmBtnOnBtnClickListener(object : CustomDialogFragment.OnBtnClickListener {
                override fun onClick(view: View?) {
                    customDialog.dismiss()
                    if (refAct.get() != null) {
                        doShareRec(refAct, refFm, baseEvent, listener)
                    }
                }
            })
            // Without a fragment manager the dialog is not shown and the listener is not called.
            if (refFm.get() != null) {
                customDialog.showAllowingStateLoss(refFm.get(), "REC_RESOURCE_PLAY_GUIDE_SHARE_DIALOG")
            }
        }

        /**
         * 判断分享是否可用
         * 判断分享时间是否过期
         */
        private fun isOverdueShareRecLimit(refAct: SoftReference<Activity>, baseEvent: ShareUtil.ShareEvent?): Boolean {
            if (refAct.get() == null) {
                return false
            }
            if (baseEvent == null) {
                return false
            }
            // The prompt can only be due when the config flag is on and at least one of the
            // WEIXIN, WEIXIN_CIRCLE, QQ or QZONE clients is installed.
            if (baseEvent.play_rec_tip_enabled
                    && (UMShareAPI.get(refAct.get()).isInstall(refAct.get(), SHARE_MEDIA.WEIXIN)
                            || UMShareAPI.get(refAct.get()).isInstall(refAct.get(), SHARE_MEDIA.WEIXIN_CIRCLE)
                            || UMShareAPI.get(refAct.get()).isInstall(refAct.get(), SHARE_MEDIA.QQ)
                            || UMShareAPI.get(refAct.get()).isInstall(refAct.get(), SHARE_MEDIA.QZONE))) {
                val now = System.currentTimeMillis()
                // The interval depends on the last action; with an interval of 3 days the prompt
                // is due once more than 3 * 86,400,000 = 259,200,000 ms have passed since that
                // action's stored time. A null interval or any other stored action gives false.
                when (getLastShareRecAction()) {
                    SHARE_REC_ACTION_TYPE_DO_SHARE -> {
                        // baseEvent.play_rec_successed_interval? 天没有分享试看电影
                        if (baseEvent.play_rec_successed_interval != null
                                && (now - getLastShareRecTime(SHARE_REC_ACTION_TYPE_DO_SHARE)) > (baseEvent.play_rec_successed_interval!! * 24 * 60 * 60 * 1000)) {
                            return true
                        }
                    }

                    SHARE_REC_ACTION_TYPE_REFUSE_SHARE -> {
                        // baseEvent.play_rec_failed_interval？天没有拒绝分享试看电影
                        if (baseEvent.play_rec_failed_interval != null
                                && (now - getLastShareRecTime(SHARE_REC_ACTION_TYPE_REFUSE_SHARE)) > (baseEvent.play_rec_failed_interval!! * 24 * 60 * 60 * 1000)) {
                            return true
                        }
                    }

                    SHARE_REC_ACTION_TYPE_DEFAULT -> {
                        return false
                    }
                }
            }

            return false
        }

        private fun doShareRec(refAct: SoftReference<Activity>, refFm: SoftReference<FragmentManager>, event: ShareUtil.ShareEvent?, listener: ShareTipClickListener) {
            var isOverTimeLimit = false
            // The handler uses the calling thread's looper; the runnable marks that a random 3 to
            // 5 second delay has passed since the share board opened.
            val handler = Handler()
            val runnable = Runnable { isOverTimeLimit = true }
            val umListener = object : UMShareListener {

                override fun onStart(platform: SHARE_MEDIA?) {

                }

                // A result arriving before that delay has elapsed is not counted: the dialog is
                // shown again with a fixed prompt text instead of recording a share.
                override fun onResult(platform: SHARE_MEDIA?) {
                    handler.removeCallbacks(runnable)
                    // Only here is a share recorded and the caller released; the next prompt then
                    // waits play_rec_successed_interval days.
                    if (isOverTimeLimit) {
                        ToastUtils.show(TextUtil.getString(com.quamevan.player.play.R.string.share_success))
                        updateShareRecTime(SHARE_REC_ACTION_TYPE_DO_SHARE, System.currentTimeMillis())
                        listener.action()
                    } else {
                        showDialog(refAct, refFm, event, "分享到更多群或者好友即可观看", listener)
                    }
                }

                // Cancel and error only show a toast; the listener is not called on these paths.
                override fun onCancel(platform: SHARE_MEDIA?) {
                    ToastUtils.show(TextUtil.getString(com.quamevan.player.play.R.string.cancel_share))
                }

                override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                    ToastUtils.show(TextUtil.getString(com.quamevan.player.play.R.string.share_failure))
                }

            }
            // The timer starts just before the share board opens; the platform chosen there is
            // used to share the film through umListener.
            refAct.get()?.let {
                handler.postDelayed(runnable, randomMillis())
                ShareUtil.shareAddButton(it, it, object : ShareBoardlistener {
                    override fun onclick(platform: SnsPlatform?, media: SHARE_MEDIA?) {
                        ShareUtil.shareMovie(it, it, event, umListener, media)
                    }
                })
            }

        }

        private fun randomMillis(): Long {
            val random = Random()
            // nextInt(3) yields 0 to 2, so the result is 3000, 4000 or 5000 ms.
            return (2 + 1 + random.nextInt(3)) * 1000L
        }

        /**
         * Mutates and returns the same event object, which is the cached ShareUtil.shareBaseEvent
         * when reached from checkSharedRec, so the film fields stay on it afterwards.
         */
        private fun setShareEventFilm(dateEvent: ShareUtil.ShareEvent, recFilmInfo: DBFilmManager.ShareRecInfo): ShareUtil.ShareEvent {
            dateEvent.share_film_tile = recFilmInfo.title
            dateEvent.share_film_desc = recFilmInfo.des
            dateEvent.share_image = recFilmInfo.imgUrl
            return dateEvent
        }
    }
}
