/*
 * Hosts the six home tabs and handles events shown over them: a continue-watching prompt, the
 * discovery badge, the app update dialog and progress bar, and a two-press exit. onCreate builds
 * the pages and tabs, registers on EventBus, runs the notice check and asks for play history with
 * 1101. Only the first 1102 answer is shown. Update events share mAutoUpdateMgr, created by a 1807
 * answer; the 1808, 1817, 1810, 1809 and 1816 steps do nothing while it is null. mResumed follows
 * onResume and onPause and is passed to the progress-bar code.
 */
package com.quamevan.player.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseApplication;
import com.quamevan.player.R;
import com.quamevan.player.me.MyInfoFragment;
import com.quamevan.player.autoupdate.fragment.AutoUpdateFragment;
import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.common.ad.controller.QuitAdCtr;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.MainActDialogQueueUtil;
import com.quamevan.player.common.widget.badger.BadgerImageView;
import com.quamevan.player.discovery.DiscoveryFragment;
import com.quamevan.player.discovery.live.LiveFragment;
import com.quamevan.player.discovery.novel.NovelFragment;
import com.quamevan.player.discovery.provider.DisCoverRedSignController;
import com.quamevan.player.filter.channel.ChannelGridFragment;
import com.quamevan.player.utils.BadgerSignStateEvent;
import com.quamevan.player.utils.FrameLayerManager;
import com.quamevan.player.utils.NoticeHelper;
import com.welnolio.yilan.ShortVideoFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: one tab a page, in this order: discovery, channels, novel, live, short videos
 * and "me".
 */
public class HomeActivity extends BaseActivity {
    /** Two backs within this time leave the app. */
    public static final long EXIT_INTERVAL = 2000;
    /**
     * Filled by addPage in the same order as mTitles, so index i of each is the same tab.
     */
    private final List<Fragment> mPages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    /**
     * Starts at 0, so the first back press is far beyond EXIT_INTERVAL and never exits.
     */
    private long mLastBackTime = 0;
    private final QuitAdCtr mQuitAdCtr = QuitAdCtr.instance();
    private AutoUpdateManager mAutoUpdateMgr;
    private BadgerImageView mDiscoverBadge;
    /** Set while the latest play history asked for at start (1101) has not come back (1102). */
    private boolean mPromptAsked;
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        addPage(R.string.home_tab_discovery, new DiscoveryFragment());
        addPage(R.string.home_tab_channel, new ChannelGridFragment());
        addPage(R.string.home_tab_novel, new NovelFragment());
        addPage(R.string.home_tab_live, new LiveFragment());
        addPage(R.string.home_tab_short_video, new ShortVideoFragment());
        addPage(R.string.home_tab_me, new MyInfoFragment());

        ViewPager pager = findViewById(R.id.home_pager);
        // A limit equal to the page count keeps every tab's fragment alive while switching tabs.
        pager.setOffscreenPageLimit(mPages.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instance built in onCreate; FragmentPagerAdapter only calls this for
                // a page it does not already hold.
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        TabLayout tabs = findViewById(R.id.home_tabs);
        tabs.setupWithViewPager(pager);
        // Only the discovery tab gets this custom view, which carries the badge looked up next;
        // the other tabs keep the default title view.
        tabs.getTabAt(0).setCustomView(R.layout.tab_home_discovery);
        mDiscoverBadge = tabs.getTabAt(0).getCustomView().findViewById(R.id.home_discover_badge);
        DisCoverRedSignController.initIconSign(this, mDiscoverBadge);

        // Registered before 1101 is posted, so the 1102 answer reaches onDownloadTaskEvent.
        EventBus.getDefault().register(this);
        NoticeHelper.Companion.checkNotice(this, new SoftReference<>(getSupportFragmentManager()), "notice");
        // Set before posting, so a 1102 delivered at once during the post still passes the check.
        mPromptAsked = true;
        EventBus.getDefault().post(new DownloadTaskEvent(1101, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MainActDialogQueueUtil.Companion.clearDialog();
        super.onDestroy();
    }

    /** An opened album takes its name off the discovery badge. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgerSignStateEvent(BadgerSignStateEvent event) {
        if (BadgerSignStateEvent.ACTION_DISCOVER.equals(event.action)) {
            // The payload is cast to String and passed on; the state returned sets the badge's
            // visibility.
            mDiscoverBadge.setBadgerVisibility(DisCoverRedSignController.resInitIconSign((String) event.data));
        }
    }

    /** The first history row (the film played last) is offered to continue watching. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadTaskEvent(DownloadTaskEvent event) {
        // Clearing mPromptAsked lets only the first 1102 after start show the prompt; later ones
        // are ignored.
        if (event.mMsgType == 1102 && mPromptAsked) {
            mPromptAsked = false;
            RelativeLayout prompt = findViewById(R.id.home_prompt_his);
            FrameLayerManager.initPromptPlayHistoryView(prompt, this, event, prompt,
                    (TextView) findViewById(R.id.home_prompt_his_text));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHidePromptPlayHisEvent(FrameLayerManager.HidePromptPlayHisEvent event) {
        // The sticky event is removed once handled, so it is not delivered again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.hidePrompt) {
            findViewById(R.id.home_prompt_his).setVisibility(View.GONE);
        }
    }

    /**
     * A newer app version (the about page's check, 1807) is offered in the update dialog; its
     * download (1808), stop (1817), progress and install run as at start (UpdateDBPresenter); a
     * download failing its MD5 check (1818) hides the progress bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoUpdateEvent(AutoUpdateEvent event) {
        switch (event.mMsgType) {
            case 1807: {
                UpdateInfo info = (UpdateInfo) event.mMsgData;
                // Only status code 200 offers the update; otherwise nothing changes here.
                if (info.m_nStatusCode == 200) {
                    // A new manager per offer replaces any earlier one, so later steps act on the
                    // latest update info.
                    mAutoUpdateMgr = new AutoUpdateManager();
                    mAutoUpdateMgr.setUpdateInfo(info);
                    AutoUpdateFragment dialog = new AutoUpdateFragment();
                    Bundle args = new Bundle();
                    args.putString("tips", info.m_strTips);
                    args.putString("version", info.m_strVersion);
                    args.putBoolean("force", info.m_bForce_update);
                    dialog.setArguments(args);
                    dialog.configLowAppVersion(getString(R.string.updatedb_lowapp_title),
                            getString(R.string.home_update_message), getString(R.string.updatedb_lowapp_cancel),
                            getString(R.string.updatedb_lowapp_ok), getString(R.string.updatedb_lowapp_force));
                    // Allowing state loss lets the dialog show even if the event arrives after the
                    // activity saved its state.
                    dialog.showAllowingStateLoss(getSupportFragmentManager(), "update");
                }
                break;
            }
            case 1808:
                if (mAutoUpdateMgr != null) {
                    // The download runs on its own thread because this subscriber runs on the main
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mAutoUpdateMgr.StartDownload();
                        }
                    }).start();
                }
                break;
            case 1817:
                if (mAutoUpdateMgr != null) {
                    mAutoUpdateMgr.StopDownloading();
                }
                break;
            case 1818:
                findViewById(R.id.home_update_version).setVisibility(View.GONE);
                break;
            case 1810:
                if (mAutoUpdateMgr != null && event.mMsgData instanceof String) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The payload is the file path; the package installer is opened on it as a new
                    // task, then the case falls through to the progress update.
                    intent.setDataAndType(Uri.parse("file://" + event.mMsgData), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // the bar says "installing" and goes
            case 1809:
            case 1816:
                if (mAutoUpdateMgr != null) {
                    // mResumed tells the progress code whether this screen is in the foreground.
                    FrameLayerManager.initUpdateProgressTv(null, (RelativeLayout) findViewById(R.id.home_update_version),
                            (TextView) findViewById(R.id.home_update_progress), event, mResumed);
                }
                break;
        }
    }

    private void addPage(int title, Fragment page) {
        mTitles.add(getString(title));
        mPages.add(page);
    }

    /**
     * A page that handles back (a web page going back) takes it; else the first back asks for a
     * second (showing the quit ad where its slot is on), and a second within EXIT_INTERVAL leaves
     * the app (BaseApplication.exit).
     */
    @Override
    public void onBackPressed() {
        // Each listener is asked in turn; the first to return true consumes the press and nothing
        // below runs.
        for (OnFragmentInteractionListener listener : getOnFragmentInteractionListener()) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        long now = System.currentTimeMillis();
        // Presses at 10000 and 11500 ms are 1500 apart, under 2000, so the second exits; at 12500
        // ms, 2500 apart, it counts as a first press again.
        if (now - mLastBackTime < EXIT_INTERVAL) {
            mQuitAdCtr.closeAd();
            // Marked as finished by back before finishing, then the whole application is exited,
            // not just this screen.
            setFinishedByBackPressed(true);
            finish();
            BaseApplication.exit();
            return;
        }
        mLastBackTime = now;
        if (mQuitAdCtr.isEnable()) {
            // The ad shows in its slot on a first press only; a quick second press closes it on
            // the way out.
            mQuitAdCtr.showAd(this, (ViewGroup) findViewById(R.id.home_quit_ad), null);
        }
        Toast.makeText(this, R.string.home_back_again_to_exit, Toast.LENGTH_SHORT).show();
    }
}
