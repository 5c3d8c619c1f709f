// Stand-in for the Umeng share SDK's share action (com.umeng.socialize.ShareAction), which is not
// served. open() shows the share board (a plain list dialog of the display list); a platform is
// chosen there, or by code with ShareAction.chooseOnShareBoard(platform), and handed to the board
// listener. share() reports to the listener: onStart, then on the main thread onResult(platform),
// or onError when there is no platform or nothing to share (no text, no web link).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Arrays;

public class ShareAction {
    private static ShareAction openBoard;
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private AlertDialog board;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** Chooses a platform on the open share board, as a tap on it would. False when no board is
     *  open or the platform is not on it. */
    public static boolean chooseOnShareBoard(SHARE_MEDIA platform) {
        ShareAction action = openBoard;
        if (action == null || !Arrays.asList(action.displayList).contains(platform)) {
            return false;
        }
        openBoard = null;
        action.board.dismiss();
        action.boardListener.onclick(new SnsPlatform(), platform);
        return true;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        openBoard = this;
        board = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseOnShareBoard(displayList[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        openBoard = null;
                    }
                })
                .show();
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) {
                    listener.onError(null, new Throwable("no platform"));
                } else if (text == null && (web == null || web.url == null)) {
                    listener.onError(platform, new Throwable("nothing to share"));
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }
}
