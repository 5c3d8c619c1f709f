/*
 * Shows the local video list with a back-press rule for audit builds. When the "AuditState"
 * preference is false and UtilBase reports an audit version, each back press goes to
 * BackPressHandler instead of the normal back action. The handler counts presses. The first press
 * shows a toast and schedules a reset message 3 seconds later. A second press before that reset
 * calls BaseApplication.exit(). In every other case back behaves normally.
 */
package com.quamevan.player.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast
import com.quamevan.player.BaseApplication
import com.quamevan.player.R
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.local.LocalVideoListFragment

class AuditActivity : BaseActivity() {

    private val handler = BackPressHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_audit)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.audit_container, LocalVideoListFragment(), "PURE_PLAYER")
                .commit()
    }

    override fun onBackPressed() {
        // The flag defaults to false, so an install that never stored "AuditState" counts as not
        // audited.
        val audited = SharedPreferencesUtil.instance("AuditState")
                .getData(UtilBase.getAppContext(), "AuditState", false)

        // Audit version without play permission: exit the app on a second back press
        if(!audited && UtilBase.isAuditVersion()){
            handler.sendEmptyMessage(0)
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Counts back presses; message 0 is a press, message 1 resets the count after a delay.
     */
    private class BackPressHandler : Handler() {
        internal var times = 0

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // Example: a press at 0 s sets times to 1, and the reset is queued for 3 s. A
                // press at 2 s makes it 2 and exits. A press at 4 s starts again from 1.
                times++
                if (times == 2) {
                    BaseApplication.exit()
                } else {
                    Toast.makeText(
                        BaseApplication.appContext,
                        BaseApplication.appContext.getString(R.string.exit_after_one_more_back, BaseApplication.appContext.getString(R.string.app_name)),
                        Toast.LENGTH_SHORT
                    ).show()
                    sendEmptyMessageDelayed(1, 3000L)
                }
            } else {
                times = 0
            }
        }
    }
}
