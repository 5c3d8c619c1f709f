/*
 * Queues dialog fragments so that only one is on screen at a time. addDialog enqueues a dialog
 * whose FragmentManager is still alive and then calls show(). show() takes the head of the queue
 * only when no dialog is current. Each shown dialog's dismiss listener clears the current slot and
 * calls show() again, so the queue drains one dialog per dismissal. All of this state lives in the
 * companion object and is shared across callers.
 */
package com.quamevan.player.common.widget

import android.support.v4.app.FragmentManager

import com.quamevan.player.common.LogUtil

import java.lang.ref.SoftReference
import java.util.LinkedList

class MainActDialogQueueUtil {

    class DialogInfo(var fgSoftRef: SoftReference<FragmentManager>, var tag: String, var dialog: BaseDialogFragment)

    companion object {

        /**
         * This is a FIFO of pending dialogs: offer appends at the tail and poll removes the head.
         */
        private val mDialogQueue = LinkedList<DialogInfo>()

        /**
         * This is non-null while a dialog is displayed, which blocks show(); only the dismiss
         * listener, the skip branch or clearDialog reset it.
         */
        private var mCurrentDialogBean: DialogInfo? = null

        @Synchronized fun addDialog(fgSoftRef: SoftReference<FragmentManager>, tag: String, dialog: BaseDialogFragment) {
            // This is false both when the soft reference was cleared (null) and when the manager
            // is destroyed, so such dialogs are logged and never queued.
            if (fgSoftRef.get()?.isDestroyed == false) {
                mDialogQueue.offer(DialogInfo(fgSoftRef, tag, dialog))
                show()
            } else {
                LogUtil.d("Dialog_Queue_Manager_destroy: $tag ${fgSoftRef.get()}")
            }
        }

        /**
         * This drops queued entries and forgets the current one, so the next show() can display a
         * dialog even if one is still on screen.
         */
        fun clearDialog() {
            mDialogQueue.clear()
            mCurrentDialogBean = null
        }

        @Synchronized fun show() {
            if (mCurrentDialogBean == null) {
                // On an empty queue poll returns null, so the run block is skipped and the
                // recursion stops.
                mCurrentDialogBean = mDialogQueue.poll()
                mCurrentDialogBean?.run {
                    if (fgSoftRef.get() != null) {
                        dialog.showAllowingStateLoss(fgSoftRef.get() as FragmentManager, tag)
                        // When this dialog is dismissed, show the next queued one
                        dialog.setDisListener(object : BaseDialogFragment.DismissListener {
                            override fun action() {
                                mCurrentDialogBean = null
                                show()
                            }
                        })
                    } else {
                        // FragmentManager was reclaimed; skip to the next dialog
                        mCurrentDialogBean = null
                        show()
                    }
                }
            }
        }
    }
}
