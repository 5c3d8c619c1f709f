/*
 * Every play starts in play(event): the previous play's position goes to history, the event gets a
 * fresh play id and becomes playVideoEvent, and an io task resolves the film and episode and has
 * the plugin parse the page into play links. Back on the main thread, onParsed drops results of an
 * event that is no longer current, fills the screen through showFilm, picks a quality and hands
 * its URL to playUrl, which checks the playlist off the main thread before the player starts. One
 * Disposable, parseDisposable, covers both steps, so a new play cancels whatever the previous one
 * left pending. Source picks, failed playback, quality timeouts and the two sticky events all lead
 * back to play with an event, while a plain quality change only replays a URL.
 */
package com.quamevan.player.play;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.quamevan.player.BaseFragment;
import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.comment.CommentManager;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.HttpConnectionUtil;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.paly.EpisodeUtils;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.HttpUrlHelper;
import com.quamevan.player.play.controller.PlayerListener;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.play.controller.PlayerPresenter;
import com.quamevan.player.play.controller.QualityPresenter;
import com.quamevan.player.play.util.HistorySender;
import com.quamevan.player.play.util.PlayHistoryUtil;
import com.quamevan.player.play.widget.HoverScrollView;
import com.quamevan.player.play.widget.MediaController;
import com.quamevan.player.play.widget.NestedViewPager;
import com.quamevan.player.play.widget.SuperPlayer;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The film play screen: takes the sticky PlayVideoEvent (a film, an episode, or a film id and an
 * episode index), finds the film and episode in the film DB, has the plugin parse the episode's
 * page into play links, plays the chosen quality and shows the sources, episodes, details,
 * related films and comments.
 * A failing source gives way to the next one in the plugin's order when the setting allows it.
 * The buttons download episodes (the episode picker), add or remove the film as a favourite and
 * urge an update of its episodes.
 */
public class VideoPlayBaseFragment extends BaseFragment implements BaseActivity.OnFragmentInteractionListener,
        PlayerRelatedGetter, MediaController.OnPositionChangeListener, QualityPresenter.OnQualityChangeListener,
        InitOriginTask.OnOriginSelectedListener, View.OnClickListener {
    private View contentView;
    private PlayVideoEvent playVideoEvent;
    private PlayerOperator playerOperator;
    private PlayerPresenter playerPresenter;
    private QualityPresenter qualityPresenter;
    private PlayerListener playerListener;
    private final OriginOperator originOperator = new OriginOperator();
    /**
     * Shared by every parse this screen starts, through pickRealUrl.
     */
    private final Lock videoParserLock = new ReentrantLock();
    private VideoPlayEpisodeFragment episodeFragment;
    private VideoBaseInfoReportUtil.PlayDurationExt playDurationExt;
    /**
     * Holds whichever step is pending, the parse or the playlist check; play disposes it before
     * starting anew.
     */
    private Disposable parseDisposable;
    private Spinner originSpinner;
    /**
     * The film id for which the tabs, episodes and favourite state were last built; showFilm
     * rebuilds them only when it changes.
     */
    private String shownFilmId;
    /**
     * Sends the position to history while a film plays; saveHistory stops it and sets it to null.
     */
    private HistorySender historySender;
    private CompoundButton favoriteButton;
    private CompoundButton urgeButton;

    /**
     * Opens the play screen for a film of the catalogue (its real film id): the play activity reads
     * the film from the sticky PlayVideoEvent.
     */
    public static void play(Context context, Long realFilmId) {
        UtilBase.startActivityWithStickyEvent(context, new PlayVideoEvent(false, realFilmId, (FilmMain) null),
                UtilBase.getPlayActivityClass(), null, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_base, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        originSpinner = view.findViewById(R.id.video_play_origin);
        favoriteButton = view.findViewById(R.id.video_play_favorite);
        urgeButton = view.findViewById(R.id.video_play_urge);
        view.findViewById(R.id.video_play_download).setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        urgeButton.setOnClickListener(this);
        playerOperator = new PlayerOperator(null);
        playerOperator.initPlayerViews(view);
        SuperPlayer superPlayer = view.findViewById(R.id.video_play_super_player);
        playerOperator.initController(getActivity(), superPlayer.mCustomMediaController.getLayoutParams());
        // A playback failure may switch sources, depending on the switchable flag and on the
        // checks in onPlayFailed.
        playerOperator.setOnFailedListener(new Function2<Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(Integer what, Boolean switchable) {
                onPlayFailed(switchable);
                return Unit.INSTANCE;
            }
        });
        playerPresenter = new PlayerPresenter(view);
        qualityPresenter = new QualityPresenter(view, this);
        // Registering last delivers a sticky PlayVideoEvent at once, so every view and presenter
        // that play uses must exist by then.
        registerEventBus();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayVideoEvent(PlayVideoEvent event) {
        // Removed so the same event is not played again when the fragment registers anew.
        EventBus.getDefault().removeStickyEvent(event);
        play(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReopenPlayEvent(ReopenPlayEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        play(event.playVideoEvent);
    }

    /** The urge state of the film's episodes (type 1): urged shows "urged", urgeEnabled allows a tap. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoStateEvent(VideoStateEvent event) {
        // Only type 1 events concern the urge button; every other type is ignored here.
        if (event.type != 1) return;
        urgeButton.setChecked(event.urged);
        urgeButton.setEnabled(event.urgeEnabled);
    }

    /** Finds the film and episode of the event off the main thread, parses its page, then plays. */
    private void play(final PlayVideoEvent event) {
        // Both read the current playVideoEvent, so they must run before this event replaces it.
        saveHistory();
        reportPlayCount();
        // The id ties the event and the player to this play, so the player's failure and listener
        // callbacks carry it.
        final int playId = PlayVideoEvent.nextId();
        event.setId(playId);
        // A fresh set is made only for the first event of a chain; eventFor passes the same set
        // on, so it gathers every source that failed.
        if (event.getUsedOrigins() == null) {
            event.setUsedOrigins(new HashSet<String>());
        }
        playVideoEvent = event;
        playerOperator.setPlayId(playId);
        playerOperator.pause(true);
        playerOperator.showPlayerInitViews(TextUtil.getString(R.string.video_play_parsing));
        // Disposing the pending step keeps an older parse or playlist check from reaching its
        // consumer once this play has started.
        if (parseDisposable != null) {
            parseDisposable.dispose();
        }
        parseDisposable = Observable.create(new ObservableOnSubscribe<NewVideoInfo>() {
            @Override
            public void subscribe(ObservableEmitter<NewVideoInfo> emitter) throws Exception {
                resolve(event);
                // Without a start position, the saved history position of this film and episode is
                // used; a film without an episode looks it up with a null stage index.
                if (event.getTargetPlayPos() <= 0) {
                    event.setTargetPlayPos((int) PlayHistoryUtil.getPlayHistoryPosition(PlayHistoryUtil.getPlayHistory(UtilBase.getAppContext(),
                            event.getFilmMain().getFilm_id(), event.getFilmStage() == null ? null : event.getFilmStage().getStage_index())));
                }
                // The episode's page wins over the film's; the URL is kept as the origin URL,
                // which quality changes pass on.
                String url = event.getFilmStage() != null ? event.getFilmStage().getUrl() : event.getFilmMain().getUrl();
                event.setOriginUrl(url);
                NewVideoInfo info = HttpUrlHelper.Companion.pickRealUrl(url, event.getFilmMain().getSource(), event, videoParserLock);
                // RxJava 2 rejects null items, so a missing result is replaced by an empty
                // NewVideoInfo and judged in onParsed like any other.
                emitter.onNext(info == null ? new NewVideoInfo() : info);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NewVideoInfo>() {
                    @Override
                    public void accept(NewVideoInfo info) throws Exception {
                        onParsed(event, info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any throw in resolve, the history lookup or the plugin parse ends here
                        // with the no-source message for this play id.
                        playerOperator.onFailed(true, TextUtil.getString(R.string.video_play_no_source), playId);
                    }
                });
    }

    /**
     * Fills the event's film (by real film id, or the preferred source of its film id) and
     * episode (by stage id, by stage index, the one last played, or the first one to play of a
     * film with episodes).
     */
    private static void resolve(PlayVideoEvent event) {
        Context context = UtilBase.getAppContext();
        FilmStage stage = event.getFilmStage();
        // A stage id counts only when it is above 0; of the stages found, the first one is used.
        if (stage == null && event.getFilmStageId() != null && event.getFilmStageId() > 0) {
            List<FilmStage> stages = FilmDBUtil.getFilmStage(context, event.getFilmStageId(), null, null);
            stage = stages.isEmpty() ? null : stages.get(0);
        }
        // The episode's own film wins over the one in the event, so the film shown is the
        // episode's.
        FilmMain film = stage != null ? stage.getFilmMain() : event.getFilmMain();
        if (film == null && event.getRealFilmID() != null && event.getRealFilmID() > 0) {
            film = FilmDBUtil.getFilmMain(context, event.getRealFilmID());
        }
        // By film id, the source preferred by getPriorOrigin is taken, and otherwise the first
        // film found.
        if (film == null && event.getFilmId() != null) {
            List<FilmMain> films = FilmDBUtil.getFilm(context, event.getFilmId());
            film = OriginOperator.getPriorOrigin(films);
            if (film == null && !films.isEmpty()) film = films.get(0);
        }
        if (stage == null && film != null) {
            // The order is: the event's stage index, else the one last played from history; when
            // neither finds an episode and the film has any, the first one to play.
            Long stageIndex = event.getStageIndex() != null ? event.getStageIndex()
                    : PlayHistoryUtil.getPlayHistoryStageIndex(context, film.getFilm_id(), null);
            if (stageIndex != null) {
                stage = FilmDBUtil.getFilmStage(context, film.getFilm_id(), stageIndex, film.getSource());
            }
            List<FilmStage> stages = FilmDBUtil.getFilmStage(context, null, film.getId(), null, null);
            if (stage == null && !stages.isEmpty()) {
                stage = EpisodeUtils.Companion.getFirstPlayStage(film, stages);
            }
        }
        event.setFilmMain(film);
        if (stage != null) {
            event.setFilmStage(stage);
        }
    }

    private void onParsed(PlayVideoEvent event, NewVideoInfo info) {
        // Identity check: a parse that finishes after another play has begun belongs to a replaced
        // event and is dropped.
        if (event != playVideoEvent) return;
        showFilm(event);
        // Only code 0 counts as parsed; filterQuality then picks the quality to play, its name
        // first and its URL second, and a null from it also counts as a failure.
        Pair<String, String> quality = info.getCode() == 0 ? PluginMidWareManager.Companion.filterQuality(info) : null;
        if (quality == null) {
            VideoPlayInfoReportUtil.reportFailed(getContext(), event, info.getError(), info.getCode());
            playerOperator.onFailed(true, TextUtil.getString(R.string.video_play_parse_failed, info.getError()), event.getId(), info.getCode(), true);
            return;
        }
        qualityPresenter.initQualities(HttpUrlHelper.Companion.pickQualities(info), quality.getFirst(), true);
        event.setQuality(quality.getFirst());
        event.setPlayUrl(quality.getSecond(), quality.getSecond(), event.getOriginUrl(), false);
        playDurationExt = new VideoBaseInfoReportUtil.PlayDurationExt();
        // The player's listener objects are rebuilt for every play, bound to this event's id.
        playerOperator.setCachePlayVideoEvent(event);
        playerListener = new PlayerListener(playerPresenter, playerOperator, false, event.getId());
        playerListener.setPlayerRelatedGetter(this);
        playerOperator.initListeners(playerListener, this);
        // A target of zero or below starts from the beginning.
        long position = event.getTargetPlayPos() > 0 ? event.getTargetPlayPos() : 0;
        playUrl(event, quality.getSecond(), position);
        // History sending starts at the start position and runs until saveHistory stops it.
        historySender = new HistorySender(playerOperator, event);
        historySender.start((int) position);
    }

    /**
     * Plays url from position; an m3u8 whose playlist carries the secret key tags plays through the
     * local proxy (the playlist is read off the main thread).
     */
    private void playUrl(final PlayVideoEvent event, final String url, final long position) {
        // Reuses parseDisposable, so a new play or quality change cancels a check that is still
        // running.
        parseDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Only an m3u8 URL is fetched, with the source's play headers; any other URL goes
                // to the player without a request.
                emitter.onNext(url.contains(".m3u8") && String.valueOf(HttpConnectionUtil.downloadString(url, "GET", headers(event)).mRetValue)
                        .contains("#EXT-SECRET-KEY"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean erm) throws Exception {
                        playerOperator.play(url, position, headers(event), true, erm, false);
                    }
                });
    }

    /** The position reached goes to the play history (the timer sends it every 5 s meanwhile). */
    private void saveHistory() {
        // Runs once per play: the sender is cleared, so a second call in a row does nothing.
        if (historySender == null) return;
        historySender.stop();
        historySender = null;
        // With no duration known yet, no position is saved.
        if (playerOperator.getDuration() > 0) {
            PlayHistoryUtil.sendPlayHistory(playerOperator.getCurrentPosition(), playVideoEvent, playerOperator.getDuration());
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> headers(PlayVideoEvent event) {
        // The plugin of the film's source supplies the map under the key "headers"; both the
        // playlist fetch and the player get it.
        return (Map<String, String>) PluginMidWareManager.Companion.getPlayHeaderMap("headers", event.getFilmMain().getSource());
    }

    /**
     * The film's title, sources, episodes, details and the related/comment tabs (another film is
     * handed to the tabs already there); only the episode changes within a film.
     */
    private void showFilm(PlayVideoEvent event) {
        ((TextView) contentView.findViewById(R.id.video_play_title)).setText(event.getVideoName());
        // The sources spinner is refilled on every play, episode changes included.
        new InitOriginTask(event, originSpinner, this, originOperator).execute(event);
        String filmId = event.getFilmMain().getFilm_id();
        // Same film: only the episode list's selection moves, while the tabs and favourite state
        // stay as they are.
        if (filmId.equals(shownFilmId)) {
            if (episodeFragment != null && event.getFilmStage() != null) {
                episodeFragment.changeStageSelected(event.getFilmStage(), true);
            }
            return;
        }
        shownFilmId = filmId;
        favoriteButton.setChecked(new MyFavoriteDBManager(getContext()).findFavorite(filmId) != null);
        // The urge button stays off until a VideoStateEvent of type 1 enables it.
        urgeButton.setEnabled(false);
        episodeFragment = new VideoPlayEpisodeFragment();
        episodeFragment.getArguments().putString(VideoPlayEpisodeFragment.KEY, filmId);
        episodeFragment.setPlayerRelatedGetter(this);
        ((SuperPlayer) contentView.findViewById(R.id.video_play_super_player)).setOnNextStageListener(episodeFragment);
        // commitAllowingStateLoss lets the swap go through even after the state is saved, so a
        // restore may not bring it back.
        getChildFragmentManager().beginTransaction().replace(R.id.video_play_episode_container, episodeFragment).commitAllowingStateLoss();
        VideoPlayBrefFragment.showPref(event.getFilmMain(), (ViewGroup) contentView.findViewById(R.id.video_play_pref_container), getChildFragmentManager());
        CommentManager.initRelatedAndCommentView(getChildFragmentManager(), (TabLayout) contentView.findViewById(R.id.video_play_tabs),
                (NestedViewPager) contentView.findViewById(R.id.video_play_pager),
                event, (HoverScrollView) contentView.findViewById(R.id.video_play_scroll),
                (ViewGroup) contentView.findViewById(R.id.video_play_tab_scrolled), (ViewGroup) contentView.findViewById(R.id.video_play_tab_fixed));
    }

    /** A source picked in the spinner plays the same episode there. */
    @Override
    public void onSelected(FilmDBUtil.SourceInfo item) {
        // Picking the source that is already playing does nothing.
        if (item.getFilmMain().getSource().equals(playVideoEvent.getFilmMain().getSource())) return;
        play(eventFor(item));
    }

    private PlayVideoEvent eventFor(FilmDBUtil.SourceInfo item) {
        // A source that has the episode plays it by its stage; a source without one plays the film
        // itself.
        PlayVideoEvent event = item.getFilmStage() != null
                ? new PlayVideoEvent(false, item.getFilmStage().getId(), item.getFilmStage())
                : new PlayVideoEvent(false, item.getFilmMain().getId(), item.getFilmMain());
        // Shares the set instance, so failures found after a manual pick still count.
        event.setUsedOrigins(playVideoEvent.getUsedOrigins());
        event.setIfAutoSwitchOrigin(playVideoEvent.isIfAutoSwitchOrigin());
        return event;
    }

    /** The next source not tried yet plays the same episode, when the setting says so. */
    private void onPlayFailed(boolean switchable) {
        PlayVideoEvent event = playVideoEvent;
        // Gives up when the failure is not switchable, no film was resolved, the event does not
        // allow switching or the user setting is off.
        if (!switchable || event.getFilmMain() == null || !event.isIfAutoSwitchOrigin()
                || !SettingAttributeUtil.getIsSwitchSourcePlayFailAuto()) {
            return;
        }
        // The failing source joins the set before the next one is chosen, so getNextOrigin sees it
        // as tried. Example: A fails, the set is {A} and B plays; then B fails, the set is {A, B}.
        event.getUsedOrigins().add(event.getFilmMain().getSource());
        FilmDBUtil.SourceInfo next = originOperator.getNextOrigin(event.getUsedOrigins(), originOperator.getSourceInfoList());
        // A null result ends the chain, and the failure shown stays on screen.
        if (next != null) {
            playerOperator.showPlayerInitViews(TextUtil.getString(R.string.video_play_switch_origin, next.getFilmMain().getSource()));
            play(eventFor(next));
        }
    }

    /** Another quality plays from the position reached. */
    @Override
    public void onChanged(View view, String quality, String url, boolean timeout) {
        // A timeout parses the film again through a copy of the event that starts at the current
        // position.
        if (timeout) {
            PlayVideoEvent event = playVideoEvent.cloneSelf(null, false);
            event.setTargetPlayPos(playerOperator.getCurrentPosition());
            play(event);
            return;
        }
        // Otherwise the current event just switches to the new URL and plays it from the current
        // position, without a new parse or play id.
        playVideoEvent.setQuality(quality);
        playVideoEvent.setPlayUrl(url, url, playVideoEvent.getOriginUrl(), false);
        playUrl(playVideoEvent, url, playerOperator.getCurrentPosition());
    }

    /**
     * Download: the episode picker of the film and source playing; favourite: saved with the
     * episode playing as the one last seen, or removed; urge: asks for the film's next episodes.
     */
    @Override
    public void onClick(View v) {
        PlayVideoEvent event = playVideoEvent;
        if (event == null || event.getFilmMain() == null) return;
        if (v.getId() == R.id.video_play_download) {
            VideoCacheFragment.show(getActivity(), event.getFilmMain().getSource(), null, false, event.getFilmMain().getFilm_id(),
                    null, playerOperator.getPlayerShot(), event.getFilmStage());
        } else if (v.getId() == R.id.video_play_favorite && favoriteButton.isChecked()) {
            // isChecked already shows the state after the tap, since CompoundButton toggles before
            // calling the listener, so checked here means add the favourite.
            MyFavoriteBase favorite = VideoPlayInfoReportUtil.getVideoFavoriteBase(event);
            favorite.mStageIndex = event.getFilmStage() == null ? null : event.getFilmStage().getStage_index();
            new MyFavoriteDBManager(getContext()).saveNewFavorite(favorite);
        } else if (v.getId() == R.id.video_play_favorite) {
            new MyFavoriteDBManager(getContext()).deleteFavoriteFilm(event.getFilmMain().getFilm_id());
        } else if (v.getId() == R.id.video_play_urge && episodeFragment != null) {
            // An urge tap is ignored until an episode fragment exists.
            episodeFragment.urgeUpdate();
        }
    }

    @Override
    public boolean onPositionChanged(MediaController.MediaPlayerControl control, long position) {
        return false;
    }

    private void reportPlayCount() {
        // Reports once per play: playDurationExt is created in onParsed and cleared here.
        if (playVideoEvent != null && playDurationExt != null && playVideoEvent.getFilmMain() != null) {
            VideoPlayInfoReportUtil.reportPlayCount(getContext(), playVideoEvent, playDurationExt);
            playDurationExt = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerListener != null) playerListener.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerListener != null) playerListener.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered first, so no sticky event starts a play during teardown; history and play
        // count still read the last event.
        unregisterEventBus();
        saveHistory();
        reportPlayCount();
        if (parseDisposable != null) parseDisposable.dispose();
        playerOperator.releaseVideoView(true);
    }

    /** Forgets the film shown, so the next event builds the screen anew. */
    public void reset() {
        shownFilmId = null;
        if (episodeFragment != null) episodeFragment.reset();
    }

    @Override
    public PlayVideoEvent getPlayVideoEvent() {
        return playVideoEvent;
    }

    @Override
    public PlayerOperator getPlayerOperator() {
        return playerOperator;
    }

    @Override
    public VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt() {
        return playDurationExt;
    }

    @Override
    public WeakReference<VideoPlayEpisodeFragment> getEpisodeFragment() {
        // A new weak reference on each call, so callers that hold it do not keep the fragment
        // alive.
        return new WeakReference<>(episodeFragment);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * A change of the screen's state: type 1 is the "urge an update" state, with urged true once
     * the film is urged for its newest episode, and urgeEnabled whether it can be urged now.
     */
    public static class VideoStateEvent {
        public final int type;
        public final boolean urged;
        public final boolean urgeEnabled;

        public VideoStateEvent(int type, boolean urged, boolean urgeEnabled) {
            this.type = type;
            this.urged = urged;
            this.urgeEnabled = urgeEnabled;
        }
    }

    /** Plays another film on the open screen (a related film). */
    public static class ReopenPlayEvent {
        public final PlayVideoEvent playVideoEvent;

        public ReopenPlayEvent(PlayVideoEvent playVideoEvent) {
            this.playVideoEvent = playVideoEvent;
        }
    }
}
