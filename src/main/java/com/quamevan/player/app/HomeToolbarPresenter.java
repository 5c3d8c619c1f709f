/*
 * Wires the home top bar's search, history and download buttons to their activities, and keeps the
 * download button's badge showing the count carried by download events. Callers pair
 * registerDownloadReceiver with unregisterDownloadReceiver. Because the subscription is sticky,
 * registering delivers the last such event at once, so the badge is right without waiting for the
 * next download change.
 */
package com.quamevan.player.app;

import android.content.Context;
import android.view.View;

import com.quamevan.player.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.BadgerTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home pages' top bar: the search field, play history and the download list, whose button
 * shows how many downloads are unfinished (DownloadDBManager's sticky count event, 1035) while the
 * bar listens for it.
 */
public class HomeToolbarPresenter {
    private final BadgerTextView downloadView;

    public HomeToolbarPresenter(View view) {
        final Context context = view.getContext();
        view.findViewById(R.id.home_top_bar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilBase.startActivity(context, UtilBase.getSearchByKeywordsActivityClass());
            }
        });
        view.findViewById(R.id.home_bar_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilBase.startActivity(context, UtilBase.getPlayHistoryActivityClass());
            }
        });
        downloadView = view.findViewById(R.id.home_bar_download);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilBase.startActivity(context, UtilBase.getDownloadHistoryActivityClass());
            }
        });
    }

    public void registerDownloadReceiver() {
        // EventBus throws when the same object registers twice, so each call needs a matching
        // unregister before the next one.
        EventBus.getDefault().register(this);
    }

    public void unregisterDownloadReceiver() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so it may touch the badge view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadTaskEvent(DownloadTaskEvent event) {
        if (event.mMsgType == 1035) {
            int downloading = (int) event.mMsgData;
            downloadView.setNumber(downloading);
            // The badge hides at zero: for example, a count of 2 shows the number 2 with the
            // badge, while a count of 0 hides it.
            downloadView.setBadgerVisibility(downloading > 0);
        }
    }
}
