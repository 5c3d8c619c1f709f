/*
 * Claims a RecyclerView gesture as soon as a move event arrives. Returning true makes RecyclerView
 * pass the rest of the gesture to onTouchEvent, which ignores it, so item views stop receiving the
 * drag.
 */
package com.quamevan.player.discovery.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class NestedOnItemTouchListener implements RecyclerView.OnItemTouchListener {
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchEvent(rv, e);
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
