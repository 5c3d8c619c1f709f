/*
 * Loads a film's episodes grouped into ranges, shows them as tabs over a pager, and switches
 * playback when an episode is tapped or when the player asks for the next one. initEpisodes reads
 * the episodes off the main thread into stageMap and hands them to an EpisodeManager, which holds
 * the selection state; most other methods read or update that manager and do nothing while it is
 * null. Every playback change goes through PlayerOperator.changeStage with the PlayerRelatedGetter
 * set by the host, which must be set before the load result arrives or no episode views are built.
 * Each async step keeps its own Disposable, which is replaced on re-entry and disposed in
 * onDestroyView.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.widget.CanWrapContentViewPaper;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.paly.EpisodeUtils;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.play.widget.JSnackBarUtil;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayEpisodeFragment extends BaseFragment
        implements SuperPlayer.OnNextStageListener {
    private JSnackBarUtil jSnackBarUtil = new JSnackBarUtil();
    String filmID;
    private CanWrapContentViewPaper viewPager;
    private TabLayout tabLayout;
    /**
     * Lookup of the next stage's stored record started by onNextStage; a new call disposes the
     * previous one first.
     */
    private Disposable nextDisposable;
    /**
     * Same-source lookup started by an episode tap; a newer tap disposes the older lookup.
     */
    private Disposable disposable;
    private Disposable initEpisodesDisposable;
    /**
     * Stays null until a load returns a non-empty map while a play event is available, so every
     * method that uses it checks for null first.
     */
    private EpisodeManager episodeManager;
    public static final String KEY = "FILM_ID";
    private PlayerRelatedGetter playerRelatedGetter;
    /**
     * Grouped episodes from the latest load; the same instance is returned by getStageMap and may
     * be emptied in place by clear or by a later load.
     */
    private Map<String, List<FilmStage>> stageMap;

    public VideoPlayEpisodeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_episode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.video_episode_view_paper);
        tabLayout = view.findViewById(R.id.video_episode_range_tab);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without arguments filmID stays null and is passed to getClassifyStage as is.
            this.filmID = bundle.getString(KEY);
        }
        initEpisodes();
    }

    private void initEpisodes() {
        // Disposing the previous load keeps an older result from arriving after a newer one and
        // overwriting the views.
        if (initEpisodesDisposable != null) {
            initEpisodesDisposable.dispose();
        }
        initEpisodesDisposable = Observable.create(new ObservableOnSubscribe<Map<String, List<FilmStage>>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, List<FilmStage>>> e) throws Exception {
                // Runs on the io scheduler; stageMap itself is only touched on the main thread.
                e.onNext(EpisodeUtils.Companion.getClassifyStage(filmID, null));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, List<FilmStage>>>() {
                    @Override
                    public void accept(Map<String, List<FilmStage>> stageListMap) throws Exception {
                        // The old map is emptied before it is replaced unless the same instance
                        // came back, so any caller still holding an earlier getStageMap result
                        // sees it become empty.
                        if (null != stageMap && stageMap != stageListMap) {
                            stageMap.clear();
                        }
                        stageMap = stageListMap;
                        if (stageMap != null && stageMap.size() != 0) {
                            // Without a current play event there is no playing stage to mark as
                            // selected, so no views are built and the urge-update state event
                            // below is not posted either.
                            if (playerRelatedGetter == null || playerRelatedGetter.getPlayVideoEvent() == null) {
                                return;
                            }
                            episodeManager = new EpisodeManager();
                            episodeManager.initEpisodesView(
                                    3,
                                    EpisodeUtils.Companion.filterStage(stageMap),
                                    playerRelatedGetter.getPlayVideoEvent().getFilmStage(),
                                    tabLayout,
                                    viewPager,
                                    new MEpisodeCheckChangeListener()
                            );
                            // Custom tab views go on only after initEpisodesView has created the
                            // tabs; tabs added later would keep the default look.
                            applyCustomTabLayout(tabLayout);
                            viewPager.invalidate();
                        }
                        // Null when no manager has been built yet or it reports no maximum stage,
                        // in which case no state event is posted.
                        Long maxStageIndex = getMaxStageIndex();
                        if (maxStageIndex == null
                                || playerRelatedGetter == null
                                || playerRelatedGetter.getPlayVideoEvent() == null
                                || playerRelatedGetter.getPlayVideoEvent().getFilmMain() == null) return;
                        // If the urge-update preference file already has an entry for this film
                        // that shPContainsValueGreaterthanNow accepts against the current maximum
                        // index, the event carries (1, true, false); otherwise (1, false, true).
                        // reportUrgeUpdate posts the same two pairs on success and failure.
                        if (VideoBaseInfoReportUtil.shPContainsKey(States.spFileNameForUrgeUpdate, playerRelatedGetter.getPlayVideoEvent().getFilmMain().getFilm_id())
                                && VideoBaseInfoReportUtil.shPContainsValueGreaterthanNow(States.spFileNameForUrgeUpdate, playerRelatedGetter.getPlayVideoEvent().getFilmMain().getFilm_id(), maxStageIndex)) {
                            EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, true, false));
                        } else {
                            EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, false, true));
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Load errors are swallowed, so the tabs and pager keep whatever they showed
                    // before.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Nullable
    private Long getMaxStageIndex() {
        Long maxRes = null;
        if (null != episodeManager) {
            FilmStage maxStage = episodeManager.getMaxStage();
            if (null != maxStage) {
                maxRes = maxStage.getStage_index();
            }
        }
        return maxRes;
    }

    @Override
    public boolean onNextStage(boolean isForce) {
        // When the call is not forced and auto-play of the next episode is off, playback is paused
        // and false tells the caller nothing further was started.
        if (!isForce && !SettingAttributeUtil.getIsPlayNextAuto()) {
            playerRelatedGetter.getPlayerOperator().pause(true);
            return false;
        }
        if (null != episodeManager) {
            final FilmStage nextStage = episodeManager.getNextStage();
            // Past the last episode a snackbar reports that everything has played and false is
            // returned.
            if (null == nextStage) {
                jSnackBarUtil.showLongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.all_video_play_complete), SnackbarUtil.Info);
                return false;
            }
            // Selection and tab are moved to the next episode before playback starts, so the list
            // reflects the change even while the lookup below is running.
            changeStageSelected(nextStage, true);
            episodeManager.notifyDataSetChange();

            // When the next stage comes from the same source as the current film, the in-memory
            // stage is played at once with no database lookup.
            if (null != nextStage.getFilmMain() && nextStage.getFilmMain().getSource().equals(playerRelatedGetter.getPlayVideoEvent().getFilmMain().getSource())) {
                PlayerOperator.Companion.changeStage(getContext(), nextStage, playerRelatedGetter);
                return true;
            }
            if (nextDisposable != null) {
                nextDisposable.dispose();
            }
            nextDisposable = Observable
                    .create(new ObservableOnSubscribe<FilmStage>() {
                        @Override
                        public void subscribe(ObservableEmitter<FilmStage> e) throws Exception {
                            PlayVideoEvent playVideoEvent = playerRelatedGetter.getPlayVideoEvent();
                            FilmStage filmStage = playVideoEvent == null ? null : playVideoEvent.getFilmStage();
                            FilmMain filmMain = playVideoEvent == null ? null : playVideoEvent.getFilmMain();
                            // With no current event, stage or film there is nothing to look up by,
                            // so the in-memory next stage is played unchanged.
                            if (playVideoEvent == null
                                    || filmStage == null || filmMain == null) {
                                e.onNext(nextStage);
                                return;
                            }
                            // The stored stage is looked up by the current film's id and source
                            // together with the next stage's index, and nextStage is used when
                            // none is found.
                            FilmStage stage = FilmDBUtil.getFilmStage(UtilBase.getAppContext(), filmMain.getFilm_id(), nextStage.getStage_index(), filmMain.getSource());
                            if (stage == null) stage = nextStage;
                            e.onNext(stage);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FilmStage>() {
                        @Override
                        public void accept(FilmStage filmStage) throws Exception {
                            PlayerOperator.Companion.changeStage(getContext(), filmStage, playerRelatedGetter);
                        }
                    }, new Consumer<Throwable>() {
                        // Lookup failures still play nextStage, so an error does not stop
                        // auto-play.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            PlayerOperator.Companion.changeStage(getContext(), nextStage, playerRelatedGetter);
                        }
                    });
            // The snackbar shows at once, before the lookup finishes; true means the next stage
            // has been scheduled.
            jSnackBarUtil.showLongSnackBar(playerRelatedGetter.getContentView(), TextUtil.getString(R.string.auto_play_next_stage), SnackbarUtil.Info);
            return true;
        }
        return false;
    }

    /**
     * Sets the manager's selected index from stage_index via intValue. Only when isVerticalChange
     * is true is the matching tab also selected; taps pass false because the tapped button is
     * already visible. The manager does nothing while it is null.
     */
    public void changeStageSelected(FilmStage filmStage, boolean isVerticalChange) {
        if (null == episodeManager) {
            return;
        }
        episodeManager.setSelectedIndex(filmStage.getStage_index().intValue());
        if (isVerticalChange) {
            episodeManager.selectedIndexTab(filmStage.getStage_index());
        }
        episodeManager.uncheckLast();
    }

    /**
     * Needs a built manager with a non-null maximum stage, and returns early when that stage has
     * no index; the viewPager is passed as the view that anchors the result snackbars.
     */
    public void urgeUpdate() {
        FilmStage maxStage = episodeManager.getMaxStage();
        if (maxStage.getStage_index() == null) return;
        VideoPlayInfoReportUtil.reportUrgeUpdate(getContext(), playerRelatedGetter.getPlayVideoEvent(),
                episodeManager.getMaxStage().getStage_index(), viewPager, States.spFileNameForUrgeUpdate);
    }

    public void setPlayerRelatedGetter(PlayerRelatedGetter playerRelatedGetter) {
        this.playerRelatedGetter = playerRelatedGetter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host getter is replaced by one that returns null everywhere, so callbacks that
        // arrive after the view is gone no longer reach the host's objects.
        playerRelatedGetter = new PlayerRelatedGetter() {
            @Override
            public View getContentView() {
                return null;
            }

            @Override
            public PlayVideoEvent getPlayVideoEvent() {
                return null;
            }

            @Override
            public PlayerOperator getPlayerOperator() {
                return null;
            }

            @Override
            public VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt() {
                return null;
            }

            @Override
            public WeakReference<VideoPlayEpisodeFragment> getEpisodeFragment() {
                return null;
            }
        };
        // The episode load, next-stage lookup and episode-tap subscriptions are disposed here.
        if (initEpisodesDisposable != null) {
            initEpisodesDisposable.dispose();
        }
        if (nextDisposable != null) {
            nextDisposable.dispose();
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * True only after a load returned a non-empty map and before clear emptied it.
     */
    public boolean hasEpisode() {
        return stageMap != null && stageMap.size() > 0;
    }

    /**
     * Empties the map in place; the manager and its views are left as they are.
     */
    public void clear() {
        if (null != stageMap) {
            stageMap.clear();
        }
    }

    public Map<String, List<FilmStage>> getStageMap() {
        return stageMap;
    }

    /**
     * set the custom tab layout
     *
     * @param layout layout to apply the style
     */
    public void applyCustomTabLayout(TabLayout layout) {
        // set custom style
        for (int i = 0; i < layout.getTabCount(); i++) {
            TabLayout.Tab tab = layout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_item_custom);
            }
        }
        // A single layout request after all tabs are replaced makes the tab bar re-measure once.
        layout.requestLayout();
    }

    /**
     * Reacts only when the user presses a button into the checked state and its tag is a
     * StageButtonInfo; checks made from code leave isPressed false, so selection updates never
     * start playback again.
     */
    private class MEpisodeCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.d("Change stage to play");
            if (!buttonView.isPressed() || !isChecked || !(buttonView.getTag() instanceof EpisodeListAdapter.StageButtonInfo)) {
                return;
            }
            buttonView.setChecked(true);

            // The operator may be null, for example once onDestroyView has swapped in the empty
            // getter; the pause, loading views and ad close are then skipped.
            if (playerRelatedGetter.getPlayerOperator() != null) {
                playerRelatedGetter.getPlayerOperator().pause(true);
                playerRelatedGetter.getPlayerOperator().showPlayerInitViews(TextUtil.getString(R.string.video_play_change_to_play_other_film));
                playerRelatedGetter.getPlayerOperator().closePreAd(true);
            }

            final EpisodeListAdapter.StageButtonInfo stageButtonInfo = (EpisodeListAdapter.StageButtonInfo) buttonView.getTag();
            final FilmStage filmStage = stageButtonInfo.getFilmStage();
            changeStageSelected(filmStage, false);
            episodeManager.addStageInfo(filmStage, buttonView.isChecked());

            // The index is captured before the lookup, and the result is played only if the
            // selected index is still the same. Example: tap episode 3, then auto-play moves the
            // selection to 4 before the lookup returns; 3 does not equal 4, so episode 3 is not
            // started.
            final Long index = episodeManager.getSelectedIndex();
            if (null != disposable) {
                disposable.dispose();
            }
            disposable = Observable
                    .create(new ObservableOnSubscribe<Pair<FilmStage, Long>>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<Pair<FilmStage, Long>> e) throws Exception {
                            // Runs on the io scheduler; a null stage from getSameSourceStage means
                            // nothing is played.
                            FilmStage newStage = PlayerOperator.Companion.getSameSourceStage(getContext(), playerRelatedGetter, stageButtonInfo.getFilmStage());
                            e.onNext(new Pair<FilmStage, Long>(newStage, index));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Pair<FilmStage, Long>>() {
                        @Override
                        public void accept(Pair<FilmStage, Long> newStageAndIndex) throws Exception {
                            if (null != newStageAndIndex.getFirst() && newStageAndIndex.getSecond() != null
                                    && newStageAndIndex.getSecond().equals(episodeManager.getSelectedIndex())) {
                                PlayerOperator.Companion.changeStage(getContext(), newStageAndIndex.getFirst(), playerRelatedGetter);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Lookup failures are only logged; the selection stays on the tapped
                            // episode.
                            LogUtil.d("Same source stage lookup failed");
                        }
                    });
        }

    }

    /**
     * Clears only the manager's cache; the manager and its selection remain.
     */
    public void reset() {
        if (null != episodeManager) {
            episodeManager.clearCache();
        }
    }

    public List<FilmStage> getFilmStages() {
        return null == episodeManager ? null : episodeManager.getFilmStages();
    }

    /**
     * Returns 1 when no manager exists yet.
     */
    public Long getSelectIndex() {
        return null == episodeManager ? 1L : episodeManager.getSelectedIndex();
    }
}
