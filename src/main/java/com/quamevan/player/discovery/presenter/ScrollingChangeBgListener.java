/*
 * Scroll listener that pauses Glide image loading while a RecyclerView is dragged or settling, and
 * resumes it once the list is idle. It also restyles a toolbar depending on whether the first
 * visible item is at position 0. onScrolled reads the first visible position, shouldChange
 * compares it with lastPosition, and changeViewOnScrolled swaps the toolbar background, back-arrow
 * image and title colour. The four drawables are loaded once from the application context in the
 * constructor and reused on every change.
 */
package com.quamevan.player.discovery.presenter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.R;
import com.bumptech.glide.Glide;

public class ScrollingChangeBgListener extends RecyclerView.OnScrollListener {
    private Toolbar toolbar;
    private ImageView imgBack;
    private Drawable drawableBgWhite = null;
    private Drawable drawableBgDark = null;
    private Drawable drawableImgWhite = null;
    private Drawable drawableImgDark = null;
    private TextView barTitle;

    public ScrollingChangeBgListener(Toolbar toolbar, ImageView imgBack, TextView barTitle) {
        this.toolbar = toolbar;
        this.imgBack = imgBack;
        this.barTitle = barTitle;
        drawableBgWhite = ContextCompat.getDrawable(UtilBase.getAppContext(), R.drawable.shape_white_gradient_bg);
        drawableBgDark = ContextCompat.getDrawable(UtilBase.getAppContext(), R.drawable.shape_black_gradient_bg);
        drawableImgWhite = ContextCompat.getDrawable(UtilBase.getAppContext(), R.drawable.ic_arrow_back);
        drawableImgDark = ContextCompat.getDrawable(UtilBase.getAppContext(), R.drawable.ic_arrow_back_black);
    }

    /**
     * Records whether requests were paused, so that the idle state resumes them only after a real
     * drag or settle.
     */
    private boolean sIsScrolling = false;
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                sIsScrolling = true;
                Glide.with(recyclerView.getContext()).pauseRequests();
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resuming only after a pause keeps repeated idle states from sending needless
                // resume calls.
                if (sIsScrolling){
                    Glide.with(recyclerView.getContext()).resumeRequests();
                }
                sIsScrolling = false;
                break;
        }
    }

    /**
     * The position last used to style the toolbar. It starts at 0, so scroll events that stay at
     * position 0 change nothing until the list first leaves the top.
     */
    private int lastPosition;
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int position = 0;
        // GridLayoutManager is tested first because it is also a LinearLayoutManager. With any
        // other manager, position stays 0.
        if (manager instanceof GridLayoutManager) {
            position = ((GridLayoutManager)manager).findFirstCompletelyVisibleItemPosition();
            position = ((GridLayoutManager)manager).findFirstVisibleItemPosition();
        } else if (manager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager)manager).findFirstVisibleItemPosition();
        }
        if (shouldChange(position)) {
            changeViewOnScrolled(position, toolbar, imgBack, barTitle);
            lastPosition = position;
        }
    }


    /**
     * Returns true only when the position crosses the boundary at 0. For example, going from 0 to
     * 4 gives true, from 4 to 7 gives false, and from 7 to 0 gives true. An empty list reports
     * RecyclerView.NO_POSITION (-1), which also counts as leaving 0.
     */
    private boolean shouldChange(Integer position) {
        if ((position.intValue() == 0 || lastPosition == 0)) {
            if (position.intValue() != lastPosition) {
                return true;
            }
        }
        return false;
    }

    private void changeViewOnScrolled(Integer position,
                                      Toolbar toolbar,
                                      ImageView imgBackPressed,
                                      TextView barTitle) {
        // At position 0 the toolbar gets the dark gradient, white arrow and white title; at any
        // other position it gets the white gradient, dark arrow and black title. Each view and
        // drawable is null-checked, so any of them may be absent.
        if (position == 0) {
            if (toolbar != null && drawableBgDark != null) {
                toolbar.setBackgroundDrawable(drawableBgDark);
            }

            if (imgBackPressed != null && drawableImgWhite != null) {
                imgBackPressed.setImageDrawable(drawableImgWhite);
            }

            if (barTitle != null) {
                barTitle.setTextColor(Color.WHITE);
            }
        } else {
            if (toolbar != null && drawableBgWhite != null) {
                toolbar.setBackgroundDrawable(drawableBgWhite);
            }

            if (imgBackPressed != null && drawableImgDark != null) {
                imgBackPressed.setImageDrawable(drawableImgDark);
            }

            if (barTitle != null) {
                barTitle.setTextColor(Color.BLACK);
            }
        }
    }
}
