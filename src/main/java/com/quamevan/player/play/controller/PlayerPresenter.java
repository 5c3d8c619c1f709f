/*
 * Drives the player's loading overlay. onBufferingStart resets the percent and rate texts and
 * shows the overlay. setLoadRateViewText only moves the percent forward and hides the overlay once
 * it reaches 100 while the player is playing; onBufferingEnd hides it at once. All views are
 * looked up once in the constructor, so the content view's layout must contain those ids. It also
 * holds an optional PopupTip, and showTip goes through only while popupEnable is true.
 */
package com.quamevan.player.play.controller;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.widget.PopupTip;
import com.quamevan.player.play.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class PlayerPresenter {
    private final TextView videoChangeLoading;
    private final ViewGroup videoChangeCover;
    private View      loadingWrapper;
    private TextView              loadRateView;
    private TextView              downloadRateView;
    /**
     * Highest percent shown since the last onBufferingStart; only setLoadRateViewText raises it.
     */
    private AtomicInteger         currentPercent   = new AtomicInteger(0);
    private View                  contentView;
    private PopupTip              popupTip;
    private boolean               popupEnable;


    public PlayerPresenter(View contentView) {
        this.contentView = contentView;
        loadingWrapper = contentView.findViewById(R.id.loading_wrapper);
        loadRateView = (TextView) contentView.findViewById(R.id.load_rate);
        downloadRateView = (TextView) contentView.findViewById(R.id.download_rate);

        videoChangeLoading = (TextView) contentView.findViewById(R.id.video_play_video_change_loading);
        videoChangeCover = (ViewGroup) contentView.findViewById(R.id.video_play_video_change_cover);
    }

    /**
     * 隐藏下载磁力链接、种子弹窗
     */
    public void hideBtDlPopup() {
        // popupTip is set from outside and may never be set, hence the null check.
        if (popupTip != null) {
            (popupTip).dismiss();
        }
    }

    public void showBufferingProgress(boolean done) {
    }

    /**
     * Rejects values above 100 or not above the current one. With 40 shown, 35 and 40 are ignored,
     * while 55 is stored and shown as " 55%". The speed text is updated only for a
     * TextureMediaPlayer.
     */
    public void setLoadRateViewText(IMediaPlayer mp, int percent) {
        if (percent > 100 || percent <= currentPercent.get()) return;
        currentPercent.set(percent);
        loadRateView.setText(String.format(Locale.getDefault(), " %d%%", currentPercent.get()));
        if (mp instanceof TextureMediaPlayer) {
            TextureMediaPlayer textureMediaPlayer = (TextureMediaPlayer) mp;
            long tcpSpeed = textureMediaPlayer.getTcpSpeed();
            downloadRateView.setText(TextUtil.forMatSpeed(tcpSpeed));
        }
        if (currentPercent.get() == 100 && mp.isPlaying()) {
            loadingWrapper.setVisibility(View.GONE);
        }
    }

    public void onBufferingProgress(int percent) {
    }

    public void onBufferingEnd() {
        loadingWrapper.setVisibility(View.GONE);
    }

    /**
     * Resetting the percent to 0 lets the next buffering cycle's lower values through the
     * forward-only check in setLoadRateViewText.
     */
    public void onBufferingStart() {
        currentPercent.set(0);
        videoChangeCover.setVisibility(View.INVISIBLE);
        videoChangeLoading.setText("");
        loadingWrapper.setVisibility(View.VISIBLE);
        downloadRateView.setText(String.format(Locale.getDefault(), "%dkb/s  ", 0));
        loadRateView.setText("0%");
    }

    public PopupTip getPopupTip() {
        return popupTip;
    }

    public void setPopupTip(PopupTip popupTip) {
        this.popupTip = popupTip;
    }

    public boolean isPopupEnable() {
        return popupEnable;
    }

    public void setPopupEnable(boolean popupEnable) {
        this.popupEnable = popupEnable;
    }

    /**
     * Does nothing unless popupEnable is true (it starts false) and a PopupTip has been set.
     */
    public void showTip(String message, WeakReference<View> anchorForOver, int xOffset, int yOffset, int alignMent, int gravity, @Nullable Integer duration) {
        if (!popupEnable) {
            return;
        }
        if (getPopupTip() != null) {
            getPopupTip().showTip(message, anchorForOver, xOffset, yOffset, alignMent, gravity, duration);
        }
    }

    public View getContentView() {
        return contentView;
    }
}
