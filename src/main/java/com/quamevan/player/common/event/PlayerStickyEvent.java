/*
 * A sticky event built from an action code plus an integer or object argument; on the main thread,
 * action 1052 with a View target shows a long info snackbar.
 */
package com.quamevan.player.common.event;

import android.view.View;

import com.quamevan.player.common.R;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;

public class PlayerStickyEvent extends StickEvent {

    public PlayerStickyEvent(int action, int arg1) {
        setAction(action);
        setArg1(arg1);
    }

    public PlayerStickyEvent(int action, Object obj) {
        setAction(action);
        setObj(obj);
    }

    @Override
    public void handleEventInMainThread(StickEvent event, Object object) {

        if (event.getAction() == 1052
                && object instanceof View) {
            View view = (View) object;
            // The event object goes through String.valueOf, so a null object is shown as "null".
            String string = TextUtil.getString(R.string.play_percent_due_to_dl, String.valueOf(event.getObj()));
            SnackbarUtil.showLongSnackBar(view, string, SnackbarUtil.Info);
        }
    }
}
