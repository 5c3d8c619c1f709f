/*
 * Drives the "my" page: it inflates the layout, wires menu entries to activities or dialogs, and
 * shows download, favorite and play-history counts that are re-read on each resume. Between
 * onCreateView and onDestroyView it is registered with EventBus, where it receives cache path
 * lists, cache deletion results, share badge state and update requests. Update entries come from
 * FilmUpdateInfoProvider on an io thread through RxJava, and each result sets the update badge and
 * the action behind the update row. The view's first load uses the cached list, while an
 * UpdateInfoEvent forces the list to be rebuilt.
 */
package com.quamevan.player.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.PaperFragmentBase;
import com.quamevan.player.base.R;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitApi;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.contactus.contactlist;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.common.widget.badger.BadgerImageView;
import com.quamevan.player.common.widget.ripple.CustomSharedBt;
import com.quamevan.player.common.widget.ripple.RippleImageButton;
import com.quamevan.player.download.ClearCacheUtil;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.quamevan.player.utils.BadgerSignStateEvent;
import com.quamevan.player.utils.ShareUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.altevia.player.db.film.ReqResultItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyInfoFragment extends PaperFragmentBase implements View.OnClickListener {
    private View mView = null;
    private TextView rl_my_about;
    private TextView rl_my_disclaimer;
    private TextView rl_my_help;
    private TextView rl_my_apps;
    private TextView txtDownloadCenter;
    private TextView txtPlayHistory;
    private TextView txtMyFavorite;
    private TextView reqResBt;
    RippleImageButton imgbt_setting_my;
    private TextView tv_my_install_tv;
    private TextView tv_cache;
    private TextView tvPlayLocal;
    /**
     * Last cache size text shown, already wrapped in parentheses; it is set by the cache-path and
     * deletion events and passed to the delete dialog. It stays null until one of those events
     * arrives.
     */
    private String strShowBefore;
    private CustomSharedBt bt_share_app;
    /**
     * Kept so that a repeated load or onDestroyView can dispose a load that is still running.
     */
    private Disposable getUpdateDisposable;
    private Disposable getNewUpdateDisposable;
    private RelativeLayout rlMyUpdate;
    private BadgerImageView badgerImg;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView, so each created view registers once and
        // unregisters once.
        unregisterEventBus();
        // Disposing drops any pending result, so the consumers below do not touch views of the
        // destroyed layout.
        if (getUpdateDisposable != null && !getUpdateDisposable.isDisposed()) {
            getUpdateDisposable.dispose();
        }
        if (getNewUpdateDisposable != null && !getNewUpdateDisposable.isDisposed()) {
            getNewUpdateDisposable.dispose();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        registerEventBus();
        mView = inflater.inflate(R.layout.fragment_infoofmy, container, false);
        // bindView must run before the listeners below are attached, because it assigns most of
        // those fields. initShowCount assigns the three count views that the next listener lines
        // use.
        bindView(mView);
        //设置我在下载等显示数量
        initShowCount(mView);
        rl_my_about.setOnClickListener(this);
        rl_my_help.setOnClickListener(this);
        rl_my_disclaimer.setOnClickListener(this);
        rl_my_apps.setOnClickListener(this);
        txtDownloadCenter.setOnClickListener(this);
        txtPlayHistory.setOnClickListener(this);
        imgbt_setting_my.setOnClickListener(this);
        txtMyFavorite.setOnClickListener(this);
        tv_cache.setOnClickListener(this);
        reqResBt.setOnClickListener(this);
        // Audit builds switch to a separate contact address before the parser is initialised.
        String host = "http://files.example/contact_ss/contact_qq_group.json";
        if (UtilBase.isAuditVersion()) {
            host = "https://files.example/contact_ss/audit/contact_qq_group.json";
        }
        ContactusGroupUtil.initContactParser(host);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the update list once the view exists, so the badge and the row listener have
        // targets.
        getUpdateInfos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are re-read on every resume. mView is null before onCreateView, and initShowCount
        // then does nothing.
        initShowCount(mView);
    }

    //设置我在下载等显示数量
    protected void initShowCount(View view) {
        if (view != null) {
            //下载中心
            txtDownloadCenter = (TextView) view.findViewById(R.id.txt_downloadcenter);
            txtMyFavorite = (TextView) view.findViewById(R.id.txt_my_favorite);
            txtPlayHistory = (TextView) view.findViewById(R.id.txt_play_history);

            long downloadCount = DownloadDBManager.getDownloadCountGroupByFilmId(getContext());
            String downloadCountText = "";
            // A count of zero leaves the suffix empty, so only the label shows. For example, 3
            // downloads gives the suffix " (3)", drawn in the second colour by getColorMeStr.
            if (downloadCount > 0) {
                downloadCountText = " (" + downloadCount + ")";
            }
            txtDownloadCenter.setText(getColorMeStr(getResources().getString(R.string.download_center),downloadCountText));

            long favCount = MyFavoriteDBManager.getCount(getContext());
            String favCountText = "";
            if (favCount > 0) {
                favCountText = " (" + favCount + ")";
            }
            txtMyFavorite.setText(getColorMeStr(getResources().getString(R.string.my_favorite),favCountText));

            long historyCount = PlayHistoryDBManager.getCount(getContext());
            String historyCountText = "";
            if (historyCount > 0) {
                historyCountText = " (" + historyCount + ")";
            }
            txtPlayHistory.setText(getColorMeStr(getResources().getString(R.string.watch_history),historyCountText));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, it requests the cache path list, posts the share badge
        // state based on whether sharing is overdue, and turns the status bar blue. When it is
        // hidden, the bar is set back to white.
        if (isVisibleToUser) {
            ClearCacheUtil.requestCachePath();
            EventBus.getDefault().post(new BadgerSignStateEvent(BadgerSignStateEvent.ACTION_SHARE, ShareUtil.isOverdueNonShare()));
            StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.colorStatusBlue);
        } else {
            StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.white);
        }
    }

    private void bindView(View view) {
        rl_my_about = (TextView) view.findViewById(R.id.rl_my_about);
        rl_my_help = (TextView) view.findViewById(R.id.rl_my_help);
        rl_my_disclaimer = (TextView) view.findViewById(R.id.rl_my_disclaimer);
        rl_my_apps = (TextView) view.findViewById(R.id.rl_my_apps);
        imgbt_setting_my = (RippleImageButton) view.findViewById(R.id.imgbt_setting_my);
        tv_cache = (TextView) view.findViewById(R.id.tv_cache);
        reqResBt    = (TextView) view.findViewById(R.id.tv_request_resource);
        rlMyUpdate = (RelativeLayout) view.findViewById(R.id.rl_my_update);
        badgerImg = (BadgerImageView) view.findViewById(R.id.badger_img_my_update);
        bt_share_app = (CustomSharedBt) view.findViewById(R.id.bt_share_app);
        // The share button gets its own listener instead of the shared onClick dispatch.
        bt_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
    }

    /**
     * Context saved in onAttach; most click branches use it to start activities.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        // Each branch matches the clicked view id and opens a screen or dialog; ids not listed do
        // nothing.
        if (view.getId() == R.id.rl_my_about) {
            UtilBase.startActivity(context, UtilBase.getAboutActivityClass());
        }
        else if (view.getId() == R.id.rl_my_disclaimer) {
            UtilBase.startActivity(context, UtilBase.getDisclaimerActivityClass());
        }
        else if (view.getId() == R.id.rl_my_apps) {
            UtilBase.startActivity(context, UtilBase.getAppActivityClass());
        }
        else if (view.getId() == R.id.rl_my_help) {
            Bundle bundle = new Bundle();
            // The help url depends on the build type: the audit url for audit versions, otherwise
            // the normal one. It is passed to the web activity under the key "url".
            bundle.putString("url", UtilBase.isAuditVersion()?RetrofitApi.INSTANCE.getHelp_webview_url_audit():RetrofitApi.INSTANCE.getHelp_webview_url());
            UtilBase.startActivity(getContext(), UtilBase.getWebActivityClass(), bundle, false);
        } else if (view.getId() == R.id.txt_downloadcenter) {
            UtilBase.startActivity(context, UtilBase.getDownloadHistoryActivityClass());
        } else if (view.getId() == R.id.txt_play_history) {
            UtilBase.startActivity(context, UtilBase.getPlayHistoryActivityClass());
        } else if (view.getId() == R.id.imgbt_setting_my) {
            UtilBase.startActivity(context, UtilBase.getSettingsActivityClass());
        } else if (view.getId() == R.id.txt_my_favorite) {
            UtilBase.startActivity(context, UtilBase.getMyFavoriteActivityClass());
        }
        else if (view.getId() == R.id.tv_cache) {
            // Passes the last shown size text, which is still null if no cache size event has been
            // received.
            showDeleteConfirmDialog(strShowBefore);
        }
        else if(view.getId() == R.id.tv_request_resource){
            new ReqResourceDialog().showAllowingStateLoss(getChildFragmentManager(),"dialog_req_resource");
        }
    }

    /**
     * 监听缓存路径结果,更新缓存大小
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        // Only message type 1302 is handled. Its data is cast to a list of path strings without a
        // type check.
        if (event.mMsgType == 1302) {
            List<String> pathList = null;
            if (event.mMsgData != null) {
                pathList = (List<String>) event.mMsgData;
            }
            if (pathList != null) {
                // Shows the current cache size and hands the path list to ClearCacheUtil for later
                // deletion. A null data field leaves both unchanged.
                strShowBefore = "(" + CacheSettingUtil.getFormatSize(ClearCacheUtil.getFileSize()) + ")";
                tv_cache.setText(getColorMeStr(TextUtil.getString(R.string.clear_cache_data), strShowBefore));
                ClearCacheUtil.setPathCacheList(pathList);
            }
        }
    }

    /**
     * Combines two strings into one text, with the label in the info colour and the suffix in
     * blue.
     */
    private SpannableStringBuilder getColorMeStr(String one, String two) {
        return TextUtil.getMultiColorText(new String[]{one, two}, new int[]{ColorUtil.getColor(R.color.me_info_txt), ColorUtil.getColor(R.color.blueText)});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popOnDeleteEnd(ClearCacheUtil.PopOnDeleteEndEvent event) {
        // A null or empty result leaves both the shown size and strShowBefore unchanged.
        if (event.textStr != null && event.textStr.length() > 0) {
            tv_cache.setText(getColorMeStr(TextUtil.getString(R.string.clear_cache_data), event.textStr));
            strShowBefore = event.textStr;
        }
    }

    public void showDeleteConfirmDialog(String deleteSize) {
        // Only the exact text "(0.0B)" counts as an empty cache and shows a toast. Any other
        // value, including null, opens the confirm dialog with that text filled into the message.
        if ("(0.0B)".equals(deleteSize)) {
            ToastUtils.show(new String[]{TextUtil.getString(R.string.delete_unwanted)});
        } else {
            final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
            customDialogFragment.setContent(String.format(TextUtil.getString(R.string.make_sure_delete), deleteSize));
            customDialogFragment.setConfirmText(getString(R.string.confirm));
            customDialogFragment.setConfirmBtColor(getResources().getColor(R.color.colorBlueText));
            customDialogFragment.setCancelText(getString(R.string.cancel));
            customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialogFragment.dismiss();
                }
            });
            customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialogFragment.dismiss();
                    // Deletion runs on a new thread so the main thread is not blocked; it receives
                    // the same size text the dialog showed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ClearCacheUtil.doDelete(getContext(), deleteSize);
                        }
                    }).start();
                }
            });
            customDialogFragment.show(getActivity().getSupportFragmentManager(), "setting_delete_dialogfragment");
        }
    }


    public void shareApp() {
        // Opens the share board; the platform the user picks is then shared to through
        // umShareListener.
        ShareUtil.shareAddButton(getActivity(), getContext(), new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                ShareUtil.shareApp(getActivity(), getContext(), umShareListener, share_media);
            }
        });
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(new String[]{TextUtil.getString(R.string.share_success)});
            // A successful share stores the current time and posts a hidden badge state, which
            // onNotifiShareState applies to the share button.
            ShareUtil.saveTime(System.currentTimeMillis());
            EventBus.getDefault().post(new BadgerSignStateEvent(BadgerSignStateEvent.ACTION_SHARE, false));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The failure toast appends the throwable's message to the localized failure text.
            ToastUtils.show(new String[]{TextUtil.getString(R.string.share_failure) + t.getMessage()});
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(new String[]{TextUtil.getString(R.string.cancel_share)});
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

    };

    //监听设置分享徽标显示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifiShareState(BadgerSignStateEvent messageEvent) {
        if (messageEvent.action.equals(BadgerSignStateEvent.ACTION_SHARE)) {
            if (bt_share_app != null) {
                // The event data is cast to Boolean and used directly as the badge visibility.
                bt_share_app.setBadgerVisibility((Boolean) messageEvent.data);
            }
        }
    }

    private boolean isGetQQInfoFaile(int ret, contactlist contactList) {
        // Treats a ret value of 1 or 2, or a contact list with no entries, as a failed fetch.
        return ret == 2 ||ret ==1|| contactList.getCount() <= 0;
    }

    private void getUpdateInfos() {
        // Disposes an earlier load, so only the latest result sets the badge and the listener.
        if (getUpdateDisposable != null && !getUpdateDisposable.isDisposed()) {
            getUpdateDisposable.dispose();
        }
        getUpdateDisposable = Observable.create(new ObservableOnSubscribe<List<ReqResultItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ReqResultItem>> emitter) throws Exception {
                // getData returns the shared cached list, so the sources are read only if no list
                // has been built yet in this process.
                emitter.onNext(new FilmUpdateInfoProvider().getData(getContext()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ReqResultItem>>() {
            @Override
            public void accept(final List<ReqResultItem> reqResultItems) throws Exception {
                if (badgerImg != null) {
                    // The badge shows only when at least one update entry exists.
                    badgerImg.setBadgerVisibility(reqResultItems.size() > 0);
                }
                if (rlMyUpdate != null) {
                    // The new listener captures this result list and replaces any earlier one.
                    // Tapping opens the update screen when the list has entries, and otherwise
                    // shows a no-update toast.
                    rlMyUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (reqResultItems.size() > 0) {
                                UtilBase.startActivity(context, UtilBase.getMyUpdateActivityClass());
                            } else {
                                ToastUtils.show(new String[]{TextUtil.getString(R.string.no_update)});
                            }
                        }
                    });
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Provider errors are only logged; the badge and listener keep whatever the
                // previous load set.
                LogUtil.e(throwable, new Object[0]);
            }
        });
    }

    /**
     * Follows the same flow as getUpdateInfos, but rebuilds the list from all three sources, which
     * also replaces the shared cache used by getData.
     */
    private void getNewUpdateInfos() {
        if (getNewUpdateDisposable != null && !getNewUpdateDisposable.isDisposed()) {
            getNewUpdateDisposable.dispose();
        }
        getNewUpdateDisposable = Observable.create(new ObservableOnSubscribe<List<ReqResultItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ReqResultItem>> emitter) throws Exception {
                // Runs on an io thread, since getNewData reads the preference files and the
                // database.
                emitter.onNext(FilmUpdateInfoProvider.getNewData(getContext()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ReqResultItem>>() {
            @Override
            public void accept(final List<ReqResultItem> reqResultItems) throws Exception {
                if (badgerImg != null) {
                    badgerImg.setBadgerVisibility(reqResultItems.size() > 0);
                }
                if (rlMyUpdate != null) {
                    rlMyUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (reqResultItems.size() > 0) {
                                UtilBase.startActivity(context, UtilBase.getMyUpdateActivityClass());
                            } else {
                                ToastUtils.show(new String[]{TextUtil.getString(R.string.no_update)});
                            }
                        }
                    });
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable, new Object[0]);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventInitUpdates(UpdateInfoEvent event) {
        // Every UpdateInfoEvent triggers a full rebuild, cancelling any rebuild still in progress.
        getNewUpdateInfos();
    }
}
