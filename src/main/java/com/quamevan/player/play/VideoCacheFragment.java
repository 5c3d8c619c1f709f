/*
 * Shows a film's detail header and lets the user queue downloads, either episode by episode or as
 * one whole-film task. Input arrives as a sticky CacheEvent that showInternal hands to
 * UtilBase.startActivityWithStickyEvent. onEventReceived keeps that event, blurs the screenshot
 * into the header background, loads missing film info from the database, then calls
 * initializeState. initializeState builds the episode tabs, fetches the stages first, or falls
 * back to the single film download button. Download requests go out as DownloadTaskEvent posts on
 * the default EventBus, and download states come back through CheckDownloadEvent and the badge
 * events. The one mutable CacheEvent is the state shared across all of these steps, and a source
 * switch clears it and replays it.
 */
package com.quamevan.player.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.widget.CanWrapContentViewPaper;
import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.StatusBarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.widget.ExpandableTextViewComment;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.common.widget.StarView;
import com.quamevan.player.common.widget.badger.BadgerImageTextView;
import com.quamevan.player.common.widget.utils.AnimationUtils;
import com.quamevan.player.download.NoSpaceDialog;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.utils.ShareUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also the click listener for the back, share and download-list buttons. All event subscriptions
 * depend on registerEventBus being called in onViewCreated.
 */
public class VideoCacheFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view group that hosts the fly-to-download animation, so the flying copy can cross from
     * the episode pager to dl_btn.
     */
    ViewGroup container;
    /**
     * Alternative sources of the same film, used only in the whole-film case. It is loaded once
     * and then reused, and spinner positions index straight into it.
     */
    private List<FilmDBUtil.FilmInfo> sourceInfoList;
    private ImageView img;
    TextView toolbar_for_history;
    private TextView title;
    private TextView actor;
    private TextView category;
    private TextView region;
    private TextView score;
    private StarView star;
    private ExpandableTextViewComment description;
    Spinner spinner;
    private ImageView back;
    private ImageView share;
    private BadgerImageTextView dl_btn;
    private TextView flagText;
    TabLayout tabLayout;
    CanWrapContentViewPaper viewPager;
    /**
     * Keeps the set of selected stage indexes and builds the tab plus pager of episode buttons.
     */
    private EpisodeManager episodeManager;
    private View filmDlBtnWrapper;
    private CompoundButton filmDlBtn;
    private ViewGroup infoContainer;
    /**
     * The event being shown. It is null until the first sticky delivery, and it is set to null for
     * a moment when the user picks another source in initOrigin.
     */
    private CacheEvent cacheEvent;
    /**
     * Written on a plain worker thread in onEventReceived and read on the main thread in share(),
     * which is why it is volatile. share() refuses to run while it is null.
     */
    private volatile ShareUtil.ShareEvent shareEvent = null;

    /**
     * Registration comes after binding and listener setup, so a sticky CacheEvent delivered at
     * registration time finds every view field already assigned.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindView(view);

        StatusBarUtil.setTransparentForImageViewInFragment(getActivity(), infoContainer);

        episodeManager = new EpisodeManager();

        back.setOnClickListener(this);
        share.setOnClickListener(this);
        dl_btn.setOnClickListener(this);
        // The whole-film button shares the episode listener. The listener tells the two apart by
        // view id.
        filmDlBtn.setOnCheckedChangeListener(episodeOnCheckListener);
        // The badge count sits at the left of the download-list button, with padding and text size
        // taken from dimension resources.
        dl_btn.setBadgerLeft(true, getContext().getResources().getDimensionPixelSize(R.dimen.video_cache_dl_btn_padding));
        dl_btn.setBadgerTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.video_cache_badger_txt_size));

        registerEventBus();

        LogUtil.e("VideoCacheFragment", "onViewCreated");
    }

    /**
     * Every view field is assigned here, so this must run before any event handler or listener
     * touches a view.
     */
    private void bindView(View view) {
        toolbar_for_history = view.findViewById(R.id.toolbar_for_history);
        container = view.findViewById(R.id.container);
        infoContainer = view.findViewById(R.id.info_container);
        img = view.findViewById(R.id.video_cache_img);
        title = view.findViewById(R.id.video_cache_title);
        actor = view.findViewById(R.id.video_cache_actor);
        category = view.findViewById(R.id.video_cache_category);
        region = view.findViewById(R.id.video_cache_region);
        score = view.findViewById(R.id.video_cache_score);
        star = view.findViewById(R.id.video_cache_score_star);
        spinner = view.findViewById(R.id.video_cache_origin);
        description = view.findViewById(R.id.video_cache_des);
        tabLayout = view.findViewById(R.id.video_episode_range_tab);
        viewPager = view.findViewById(R.id.video_episode_view_paper);
        back = view.findViewById(R.id.video_cache_back);
        share = view.findViewById(R.id.video_cache_share);
        dl_btn = view.findViewById(R.id.video_episode_dl_btn);
        flagText = view.findViewById(R.id.video_play_episode_flag_text);
        filmDlBtn = view.findViewById(R.id.video_cache_film_dl_btn);
        filmDlBtnWrapper = view.findViewById(R.id.video_cache_film_dl_btn_wrapper);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cache, container,false);
    }

    /**
     * Only the first delivered event is kept. Later deliveries return at once while cacheEvent is
     * set, and the spinner callback in initOrigin relies on this by clearing the field before
     * calling back in. After that, two independent pipelines run, one for the background and one
     * for the film info.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceived(final CacheEvent cacheEvent) {
        if (this.cacheEvent == null) {
            this.cacheEvent = cacheEvent;
        } else {
            return;
        }

        // Runs on the io scheduler. The screenshot is cropped, blurred, then darkened with the
        // cache_darker_bg colour. If darkening yields nothing, a plain black drawable is used
        // instead. A missing screenshot becomes an error, and the error consumer paints the
        // container black.
        Observable.create(new ObservableOnSubscribe<Drawable>(){
            @Override
            public void subscribe(ObservableEmitter<Drawable> emitter) throws Exception {
                if (cacheEvent.screenShot != null) {
                    LogUtil.e("VideoCacheFragment", "cacheEvent.screenShot");
                    Bitmap bitmap = BitmapUtil.fastBlur(
                            BitmapUtil.crop(cacheEvent.screenShot, 0, 0),
                            0.3f,
                            20);
                    // If the blur yields null, the emitter neither emits nor errors, so the
                    // container keeps whatever background it already had.
                    if (bitmap == null) {
                        return;
                    }
                    Drawable drawable = BitmapUtil.darker(getContext(),
                            bitmap,
                            ContextCompat.getColor(UtilBase.getAppContext(), R.color.cache_darker_bg));
                    if (drawable == null) {
                        drawable = new ColorDrawable(Color.BLACK);
                    }
                    emitter.onNext(drawable);
                } else {
                    if (!emitter.isDisposed()){
                        emitter.onError(new Throwable("No screenshot"));
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Drawable>() {
            @Override
            public void accept(Drawable drawable) throws Exception {
                // setBackground exists from API 16. Older devices fall back to the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    infoContainer.setBackground(drawable);
                } else {
                    infoContainer.setBackgroundDrawable(drawable);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                infoContainer.setBackgroundColor(Color.BLACK);
            }
        });

        // When the caller passed no film info, it is loaded by film_id and initSource with the
        // listed fields. The result is written back into cacheEvent, so initializeState, onResume
        // and the check listener all see it.
        Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>(){
            @Override
            public void subscribe(ObservableEmitter<FilmDBUtil.FilmInfo> emitter) throws Exception {
                if (cacheEvent.filmInfo == null){
                    Map<String, Boolean> fieldMap = new HashMap<>();
                    fieldMap.put("detail", true);
                    fieldMap.put("source", true);
                    fieldMap.put("url", true);
                    fieldMap.put("source_flag", true);
                    fieldMap.put("stage_count", true);
                    fieldMap.put("film_id", true);
                    cacheEvent.filmInfo = FilmDBUtil.getVideoInfo(VideoCacheFragment.this.getContext(), cacheEvent.film_id, fieldMap, cacheEvent.initSource);
                }
                LogUtil.e("VideoCacheFragment", "cacheEvent.filmInfo");
                // A failed lookup becomes an error. The error consumer still calls
                // initializeState, so episodes can still be fetched from film_id.
                if (cacheEvent.filmInfo != null){
                    emitter.onNext(cacheEvent.filmInfo);
                }else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable(TextUtil.getString(R.string.failed_to_get_video_info)));
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FilmDBUtil.FilmInfo>() {
            @Override
            public void accept(final FilmDBUtil.FilmInfo filmInfo) throws Exception {
                GlideUtils.load(getContext(), filmInfo.imageUrl, img, R.mipmap.ic_video_place_holder);
                title.setText(filmInfo.getName());
                // The star rating gets half the score, so a score of 8.0 shows 4.0 stars while the
                // text shows 8.0.
                star.setRating(filmInfo.getScore().floatValue() / 2.0f);
                score.setText(String.valueOf(filmInfo.getScore()));
                actor.setText(filmInfo.getActor());
                category.setText(filmInfo.getCategory());
                region.setText(filmInfo.getRegion());

                // The description is set with an empty tip text and black for both colours.
                description.setText(TextUtil.getTextWithTip("", filmInfo.getDes(), Color.BLACK, Color.BLACK));

                // Builds the share payload off the main thread. The code, link and app texts come
                // from ShareUtil.shareBaseEvent, and the title, description and image come from
                // this film. If the base event is null, shareEvent stays null and share() shows
                // the initializing toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ShareUtil.shareBaseEvent == null) {
                            return;
                        }
                        ShareUtil.ShareEvent event = new ShareUtil.ShareEvent();
                        event.setCode(ShareUtil.shareBaseEvent.getCode());
                        event.setShare_url(ShareUtil.shareBaseEvent.getShare_url());

                        event.setShare_film_tile(filmInfo.getName());
                        event.setShare_film_desc(filmInfo.getDes());
                        event.setShare_image(filmInfo.getImageUrl());

                        event.setShare_app_tile(ShareUtil.shareBaseEvent.getShare_app_tile());
                        event.setShare_app_desc(ShareUtil.shareBaseEvent.getShare_app_desc());
                        shareEvent = event;
                    }
                }).start();

                LogUtil.e("VideoCacheFragment", "initializeState");
                // Called only after the header fields are filled, because initializeState reads
                // cacheEvent.filmInfo to pick its branch.
                initializeState();
                LogUtil.e("VideoCacheFragment", "initializeStated");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable, new Object[0]);
                LogUtil.e("VideoCacheFragment", "initializeState1");
                initializeState();
                LogUtil.e("VideoCacheFragment", "initializeStated1");
            }
        });

    }

    /**
     * Ensures the stage query runs at most once. It is set inside the background task just before
     * querying, so the re-entrant initializeState call cannot loop back into that branch.
     */
    private boolean hasTryGetStages;

    /**
     * Picks one of four outcomes. A non-empty stageMap gives the episode UI. A known film_id with
     * no query tried yet, and film info that is either unknown or reports stages, fetches the
     * stages and calls itself again. A reported stage_count of 0 gives the whole-film button.
     * Anything else shows the failure toast. Example: with stage_count 12 and no map, the first
     * call queries; if the map comes back empty, the second call ends in the toast.
     */
    public void initializeState(){
        if (cacheEvent.stageMap != null && cacheEvent.stageMap.size() != 0){
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            flagText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the hidden views keep their layout space.
            filmDlBtnWrapper.setVisibility(View.INVISIBLE);

            init();
        }else if (cacheEvent.film_id != null && !hasTryGetStages && (cacheEvent.filmInfo == null || cacheEvent.filmInfo.getStage_count() > 0)){
            Observable.create(new ObservableOnSubscribe<CacheEvent>() {
                @Override
                public void subscribe(ObservableEmitter<CacheEvent> emitter) throws Exception {
                    hasTryGetStages = true;
                    // Returns stages grouped by source name. The map replaces cacheEvent.stageMap
                    // and feeds the first branch on the next call.
                    cacheEvent.stageMap = FilmDBUtil.getClassifyStage(VideoCacheFragment.this.getContext(), cacheEvent.film_id, null);
                    emitter.onNext(cacheEvent);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CacheEvent>() {
                @Override
                public void accept(CacheEvent event) throws Exception {
                    LogUtil.e("VideoCacheFragment", "initializeState2");
                    initializeState();
                    LogUtil.e("VideoCacheFragment", "initializeStated2");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtil.e(throwable, new Object[0]);
                    tabLayout.setVisibility(View.INVISIBLE);
                    viewPager.setVisibility(View.INVISIBLE);
                    flagText.setVisibility(View.INVISIBLE);
                    filmDlBtnWrapper.setVisibility(View.INVISIBLE);
                    ToastUtils.show(TextUtil.getString(R.string.failed_to_get_video_info));
                }
            });
        }else if (cacheEvent.filmInfo != null && cacheEvent.filmInfo.getStage_count() == 0){
            tabLayout.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            flagText.setVisibility(View.INVISIBLE);
            filmDlBtnWrapper.setVisibility(View.VISIBLE);
            // Fills the source spinner and then shows the film's current download state on the
            // button.
            initOrigin(cacheEvent.filmInfo);
            updateDlState(cacheEvent.filmInfo);
        }else {
            ToastUtils.show(getString(R.string.failed_to_get_video_info));
        }
    }

    /**
     * Looks up download records keyed by the film's real id on the io scheduler, using the codes
     * in the comment below. Only the first record is inspected, and a task status of 2 counts as
     * finished. The main-thread consumer then sets the button's text, enabled flag and checked
     * flag.
     */
    private void updateDlState(final FilmDBUtil.FilmInfo filmInfo){
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                LogUtil.e("VideoCacheFragment", "updateDlState");
                List<DownloadDBTask> tasks = new DownloadDBManager(getContext()).getDownloadList(filmInfo.getRealFilmId());
                // 0: finished, 1: queued or running, 2: not in the download list
                if (tasks == null || tasks.size() == 0){
                    emitter.onNext(2);
                }else {
                    // Only the first record decides the state, so a second record for the same
                    // film is never looked at.
                    if (tasks.get(0).mTaskBase.mStatus.mTaskStatus == 2){
                        emitter.onNext(0);
                    }else {
                        emitter.onNext(1);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer status) throws Exception {
                switch (status){
                    case 0:
                        filmDlBtn.setText(TextUtil.getString(R.string.downloaded));
                        // Both finished and in-progress states disable and check the button. These
                        // programmatic setChecked calls are not presses, so the check listener
                        // ignores them.
                        filmDlBtn.setEnabled(false);
                        filmDlBtn.setChecked(true);
                        break;
                    case 1:
                        filmDlBtn.setText(TextUtil.getString(R.string.downloading));
                        filmDlBtn.setEnabled(false);
                        filmDlBtn.setChecked(true);
                        break;
                    case 2:
                        filmDlBtn.setText(TextUtil.getString(R.string.dl_by_tap_here));
                        filmDlBtn.setEnabled(true);
                        filmDlBtn.setChecked(false);
                        break;
                    default:
                }
                LogUtil.e("VideoCacheFragment", "updateDlState");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable, new Object[0]);
            }
        });
    }

    /**
     * Loads the film's alternative sources once and fills the spinner with the current source
     * preselected. Picking an entry rebuilds the whole screen for that source.
     */
    private void initOrigin(final FilmDBUtil.FilmInfo filmInfo){
        LogUtil.e("VideoCacheFragment", "initOrigin");
        Observable.create(new ObservableOnSubscribe<Boolean>(){
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Map<String, Boolean> fieldMap = new HashMap<>();
                fieldMap.put("detail", true);
                fieldMap.put("source", true);
                fieldMap.put("url", true);
                fieldMap.put("source_flag", true);
                fieldMap.put("stage_count", true);
                fieldMap.put("film_id", true);
                // Cached after the first load, so later calls and source switches reuse the same
                // list and spinner positions stay valid.
                if (sourceInfoList == null){
                    sourceInfoList = FilmDBUtil.getOriginInfoList(getContext(), filmInfo.getFilmId(), fieldMap);
                }
                emitter.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                spinner.init(filmInfo.getSource(), sourceInfoList, new Spinner.OnSpinnerItemListener() {
                    @Override
                    public String getItemText(Object item) {
                        FilmDBUtil.FilmInfo info = ((FilmDBUtil.FilmInfo) item);
                        return info.getSource();
                    }

                    @Override
                    public Drawable getDrawable(Spinner.Location location, String origin, int position) {
                        return VideoUtil.getOriginDrawable(origin);
                    }

                    // The chosen source's record replaces filmInfo, and initSource and film_id are
                    // taken from it, before the event is replayed.
                    @Override
                    public void onChecked(View view, int position) {
                        spinner.show(false);

                        cacheEvent.filmInfo = sourceInfoList.get(position);
                        cacheEvent.initSource = cacheEvent.filmInfo.getSource();
                        cacheEvent.film_id = cacheEvent.filmInfo.getFilmId();
                        // Clear the current event so that it is processed again for the chosen source
                        CacheEvent selectedEvent = cacheEvent;
                        // onEventReceived ignores everything while cacheEvent is non-null, so it
                        // must be cleared first. The replay reuses the screenshot and skips the
                        // info query because filmInfo is already set.
                        cacheEvent = null;
                        onEventReceived(selectedEvent);
                    }
                });
            }
        },
                new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable, new Object[0]);
            }
        });
    }

    /**
     * Handles both the whole-film button and every episode button in the pager. isPressed is
     * checked so that checked-state changes made from code never start a download.
     */
    CompoundButton.OnCheckedChangeListener episodeOnCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (buttonView.getId() == filmDlBtn.getId()){
                if (cacheEvent == null){
                    return;
                }
                // Only a user press that checks the button starts a download. A source_flag of 1
                // gives TASK_MODE_DOWNLOAD and any other value gives TASK_MODE_UNKNOW, and the
                // film's own url is the download url.
                if (isChecked && buttonView.isPressed() && cacheEvent.filmInfo != null) {
                    buttonView.setChecked(true);
                    filmDlBtn.setText(TextUtil.getString(R.string.downloading));
                    filmDlBtn.setEnabled(false);
                    download(cacheEvent.filmInfo.getSourceFlag() != 1L ? DownloadTaskBase.TASK_MODE_UNKNOW : DownloadTaskBase.TASK_MODE_DOWNLOAD,
                            cacheEvent.filmInfo.getUrl(),
                            cacheEvent.filmInfo);
                } else if (buttonView.isPressed() && cacheEvent.filmInfo != null) {
                    ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
                }

            }else {
                // Episode buttons ignore changes made from code, such as those the episode manager
                // applies when it marks selected stages.
                if (!buttonView.isPressed()) {
                    return;
                }
                Object tagObject = buttonView.getTag();
                // The tag carries the StageButtonInfo set by the episode list adapter. Any other
                // press, including one that unchecks, shows the already-queued toast.
                if ((buttonView.isPressed()) && tagObject != null && tagObject instanceof EpisodeListAdapter.StageButtonInfo && isChecked) {
                    long start = System.currentTimeMillis();
                    LogUtil.d("Click check button");
                    FilmStage stage = ((EpisodeListAdapter.StageButtonInfo) tagObject).getFilmStage();
                    // A stage index that is already selected is not queued a second time, and
                    // nothing happens, not even a toast.
                    if (!episodeManager.isSelectedStage(stage.getStage_index())) {
                        episodeManager.addSelectStage(stage.getStage_index());


                        // Inflates a copy of the episode item sized to the pressed button's
                        // parent, with its text and checked state, so the copy can fly from the
                        // button into dl_btn over 500 ms inside container.
                        View flyView = LayoutInflater.from(buttonView.getContext()).inflate(R.layout.item_cache_episode_list, null);
                        RadioButton flyButton = flyView.findViewById(R.id.episode_item);
                        ViewGroup.LayoutParams layoutParams = flyButton.getLayoutParams();
                        ViewGroup parent = ((ViewGroup) buttonView.getParent());
                        layoutParams.width = parent.getWidth();
                        layoutParams.height = parent.getHeight();
                        flyView.setLayoutParams(layoutParams);
                        flyButton.setText(buttonView.getText());
                        flyButton.setChecked(buttonView.isChecked());

                        LogUtil.d("play download animation" + (System.currentTimeMillis() - start));
                        AnimationUtils.playFlyAddAnimation(buttonView, container, flyView, dl_btn, 500, true, 1.0f);

                        LogUtil.d("Add downloadTask" + (System.currentTimeMillis() - start));

                        download(stage);
                        LogUtil.d("Added downloadTask" + (System.currentTimeMillis() - start));
                    }
                } else {
                    ToastUtils.show(getString(R.string.already_exist_in_dl_queue));
                }
            }
        }
    };

    /**
     * Replaces every tab's view with tab_item_custom. It must run after each initEpisodesView
     * call, because the tabs are rebuilt there.
     */
    public void applyCustomTabLayout(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_item_custom);
            }
        }
        tabLayout.requestLayout();
    }

    /**
     * Receives the result of checkDownloadStates on the main thread. The selection is rebuilt from
     * scratch: it is cleared, each task's stage auto id is mapped to a stage index, and null or
     * non-positive indexes are skipped before the views refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCheckDownload(CheckDownloadEvent checkDownloadEvent) {
        episodeManager.clearSelectedIndexCache();
        for (DownloadDBTask task : checkDownloadEvent.downloadDBTasks) {
            Long index = getStageIndex(task.mTaskBase.mFilm_stage_auto_id);
            if (index != null && index > 0) {
                episodeManager.addSelectStage(index);
            }
        }
        episodeManager.notifyDataSetChange();
    }

    /**
     * Linear search by stage id across the stage lists of every source. It returns null when no
     * stage matches, and stageMap must be non-null. Example: a task for stage id 57, found under
     * any source, yields that stage's index.
     */
    public Long getStageIndex(long id) {
        for (List<FilmStage> stages : cacheEvent.stageMap.values()) {
            for (FilmStage stage : stages) {
                if (stage.getId() == id) {
                    return stage.getStage_index();
                }
            }
        }
        return null;
    }

    /**
     * Fills the spinner with the source names from stageMap, in the map's iteration order,
     * preselecting initSource. It then builds the episodes for initSource, highlighting
     * filmStage's index when one was passed.
     */
    private void init() {
        List<Object> sourceNames = new ArrayList<>();
        Collections.addAll(sourceNames, cacheEvent.stageMap.keySet().toArray());
        spinner.init(cacheEvent.initSource, sourceNames, new Spinner.OnSpinnerItemListener() {
            @Override
            public void onChecked(View view, int position) {
                Object item = spinner.getItem(position);
                // Only a user press rebuilds the episodes for the chosen source. The spinner
                // item's text is used as the stageMap key.
                if (view.isPressed() && item != null) {
                    List<FilmStage> stages = cacheEvent.stageMap.get(item.toString());
                    if (stages != null) {
                        episodeManager.initEpisodesView(
                                3,
                                stages, null, tabLayout, viewPager,
                                episodeOnCheckListener,
                                R.layout.item_cache_episode_list,
                                cacheEvent.filmStage != null && cacheEvent.filmStage.getStage_index() != null ? Integer.valueOf(cacheEvent.filmStage.getStage_index().intValue()) : null
                        );

                        applyCustomTabLayout(tabLayout);
                        // The download state is looked up by the film main id of the chosen
                        // source's first stage. The results arrive later in onEventCheckDownload.
                        checkDownloadStates(stages.get(0).getFilmMain().getId());
                    }
                }
                spinner.show(false);
            }

            @Override
            public String getItemText(Object item) {
                if (item instanceof String) {
                    return item.toString();
                }
                return "";
            }

            @Override
            public Drawable getDrawable(Spinner.Location location, String origin, int position) {
                return VideoUtil.getOriginDrawable(origin);
            }
        }, true);

        spinner.notifyDataSetChanged();

        // If initSource is not a key of stageMap, no episodes are built and no state check runs.
        List<FilmStage> currentStages = cacheEvent.stageMap.get(cacheEvent.initSource);

        if (currentStages != null) {
            episodeManager.initEpisodesView(3,
                    currentStages, null, tabLayout, viewPager,
                    episodeOnCheckListener,
                    R.layout.item_cache_episode_list,
                    cacheEvent.filmStage != null && cacheEvent.filmStage.getStage_index() != null ? Integer.valueOf(cacheEvent.filmStage.getStage_index().intValue()) : null
            );

            applyCustomTabLayout(tabLayout);
            checkDownloadStates(cacheEvent.stageMap.get(cacheEvent.initSource).get(0).getFilmMain().getId());
        }
    }

    /**
     * Queries download records for the given film auto id on a plain thread and posts them as a
     * CheckDownloadEvent. Posting from this thread works because the subscriber uses
     * ThreadMode.MAIN.
     */
    private void checkDownloadStates(final long auto_id) {
        LogUtil.e("VideoCacheFragment", "checkDownloadStates");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadDBTask> tasks = new DownloadDBManager(getContext()).getDownloadList(auto_id);
                CheckDownloadEvent checkDownloadEvent = new CheckDownloadEvent();
                checkDownloadEvent.downloadDBTasks = tasks;
                EventBus.getDefault().post(checkDownloadEvent);
            }
        }).start();
    }

    /**
     * Sticky, so the most recent badge event is delivered again when the fragment registers. This
     * handler also receives this fragment's own 1014 posts and ignores them.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DownloadTaskEvent event) {
        // Message type 1035: its mMsgData is read as an int: above zero it shows the badge with
        // that number, otherwise the badge is hidden.
        if (event.mMsgType == 1035) {
            if ((int) event.mMsgData > 0) {
                dl_btn.setBadgerVisibility(true);
                dl_btn.setNumber((int) event.mMsgData);
            } else {
                dl_btn.setBadgerVisibility(false);
            }
        } else if (event.mMsgType == 1060 && !States.isCleanDilogShowing()) {
            // Too little free space for a picked download: one no-space dialog at a time.
            States.setIsCleanDilogShowing(true);
            new NoSpaceDialog().showCleanDialog(getContext(), (DownloadDBManager.CacheFileSize) event.mMsgData, getFragmentManager());
        }
    }

    /**
     * Builds a whole-film task with task status 1 and posts it as a 1014 DownloadTaskEvent on the
     * default bus. mFilm_auto_id uses getRealFilmId, the same key updateDlState looks records up
     * by.
     */
    public void download(int mode, String url, FilmDBUtil.FilmInfo filmInfo) {
        DownloadTaskBase downloadTask = new DownloadTaskBase();
        downloadTask.mSource = filmInfo.getSource();
        downloadTask.mDownloadUrl = url;
        // The initial url always comes from filmInfo, while the download url is whatever the
        // caller passes.
        downloadTask.mInitUrl = filmInfo.getUrl();
        downloadTask.mFilm_id = filmInfo.getFilmId();
        downloadTask.mFilm_auto_id = filmInfo.getRealFilmId();
        downloadTask.mStatus = new TaskStatus();
        downloadTask.mStatus.mTaskStatus = 1;
        downloadTask.mImgPath = filmInfo.getImageUrl();
        downloadTask.mName = filmInfo.getName();
        downloadTask.mTaskMode = mode;

        DownloadTaskEvent event = new DownloadTaskEvent(1014,
                downloadTask);
        EventBus.getDefault().post(event);
    }

    /**
     * Builds a task for one episode and posts it as a 1014 DownloadTaskEvent. Here a source_flag
     * of 0 gives TASK_MODE_UNKNOW and any other value gives TASK_MODE_DOWNLOAD. So a flag of 2
     * downloads an episode in download mode, but a whole film in unknown mode.
     */
    public void download(FilmStage stage) {
        DownloadTaskBase downloadTask = new DownloadTaskBase();
        downloadTask.mSource = stage.getFilmMain().getSource();
        downloadTask.mFilm_stage_index = stage.getStage_index();
        downloadTask.mDownloadUrl = stage.getUrl();
        downloadTask.mInitUrl = stage.getUrl();
        downloadTask.mFilm_id = stage.getFilmMain().getFilm_id();
        // The stage's row id is stored so that onEventCheckDownload can map a returned task back
        // to a stage index through getStageIndex.
        downloadTask.mFilm_stage_auto_id = stage.getId();
        downloadTask.mFilm_stage_name = stage.getName();
        downloadTask.mFilm_auto_id = stage.getFilmMain().getId();
        downloadTask.mStatus = new TaskStatus();
        downloadTask.mStatus.mTaskStatus = 1;
        downloadTask.mImgPath = stage.getFilmMain().getImageurl();
        downloadTask.mName = stage.getFilmMain().getName();
        downloadTask.mTaskMode = stage.getFilmMain().getSource_flag().intValue() == 0 ? DownloadTaskBase.TASK_MODE_UNKNOW : DownloadTaskBase.TASK_MODE_DOWNLOAD;

        DownloadTaskEvent event = new DownloadTaskEvent(1014,
                downloadTask);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(VideoCacheFragment.this);
    }

    /**
     * Same as the full overload with no preselected stage.
     */
    public static void show(Context context, String initSource, Map<String, List<FilmStage>> listMap, boolean hasScreenShot, String film_id, final FilmDBUtil.FilmInfo filmInfo, Bitmap bitmap) {
        show(context, initSource, listMap, hasScreenShot, film_id, filmInfo, bitmap, null);
    }

    public static void show(Context context, String initSource, Map<String, List<FilmStage>> listMap, boolean hasScreenShot, String film_id, final FilmDBUtil.FilmInfo filmInfo, Bitmap bitmap, FilmStage filmStage) {
        if (bitmap != null) {
            showInternal(context, initSource, listMap, hasScreenShot, film_id, bitmap, filmInfo, filmStage);
        } else {
            showInternal(context, initSource, listMap, hasScreenShot, film_id, null, filmInfo, filmStage);
        }

    }

    /**
     * Packs the arguments into a new CacheEvent and starts the video cache activity with it as a
     * sticky event. A null stage map is allowed, because initializeState then fetches the stages
     * from film_id.
     */
    private static void showInternal(Context context, String initSource, Map<String, List<FilmStage>> listMap, boolean hasScreenShot, String film_id, Bitmap bitmap, FilmDBUtil.FilmInfo filmInfo, FilmStage stage) {
        CacheEvent cacheEvent = new CacheEvent();
        cacheEvent.initSource = initSource;
        cacheEvent.stageMap = listMap;
        cacheEvent.film_id = film_id;
        cacheEvent.screenShot = bitmap;
        cacheEvent.filmInfo = filmInfo;
        cacheEvent.filmStage = stage;
        UtilBase.startActivityWithStickyEvent(context, cacheEvent, UtilBase.getVideoCacheActivityClass(), null, hasScreenShot);
    }

    /**
     * Share needs a network connection, back closes the screen, and the download button opens the
     * download history screen.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == share.getId()) {
            if (!(NetUtil.Companion.isNetworkAvailable())) {
                ToastUtils.show(TextUtil.getString(R.string.no_net_connected));
                return;
            }
            share();
        } else if (v.getId() == back.getId()) {
            finish();
        } else if (v.getId() == dl_btn.getId()) {
            UtilBase.startActivity(getContext(), UtilBase.getDownloadHistoryActivityClass());
        }
    }

    /**
     * Refuses to share until shareEvent has been built. Otherwise it opens the share board, and
     * the chosen platform shares the payload with results reported to umShareListener.
     */
    public void share() {
        if (shareEvent == null) {
            ToastUtils.show(TextUtil.getString(R.string.is_initializing));
            return;
        }

        ShareUtil.shareAddButton(getActivity(), getContext(), new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                ShareUtil.shareMovie(getActivity(), getContext(), VideoCacheFragment.this.shareEvent, VideoCacheFragment.this.umShareListener, share_media);
            }
        });

    }

    /**
     * Reports the share outcome with toasts. The error toast appends the throwable's message, and
     * start is ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(TextUtil.getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(TextUtil.getString(R.string.share_failure) + t.getMessage());
        }


        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(TextUtil.getString(R.string.cancel_share));
        }
    };

    /**
     * Refreshes download state each time the screen returns, for example from the download history
     * screen. The episode case needs stage_count above 0 and the spinner's current text to name a
     * stageMap source with at least one stage. The whole-film case needs stage_count equal to 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        String origin = spinner.getText().toString();
        if (cacheEvent != null && cacheEvent.filmInfo != null && cacheEvent.filmInfo.getStage_count() > 0 && cacheEvent.stageMap != null && cacheEvent.initSource != null && cacheEvent.stageMap.get(origin) != null && cacheEvent.stageMap.get(origin).size() > 0) {
            checkDownloadStates(cacheEvent.stageMap.get(origin).get(0).getFilmMain().getId());
        } else if (cacheEvent != null && cacheEvent.filmInfo != null && cacheEvent.filmInfo.getStage_count() == 0) {
            updateDlState(cacheEvent.filmInfo);
        }

        // A 1036 DownloadTaskEvent with no data is posted on every resume.
        DownloadTaskEvent event = new DownloadTaskEvent(1036, null);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }


    /**
     * Mutable carrier of the screen's inputs. showInternal fills it, and the fragment updates
     * filmInfo, initSource, film_id and stageMap in place as data loads or the source changes.
     */
    public static class CacheEvent {
        public String initSource;
        public Map<String, List<FilmStage>> stageMap;
        public String film_id;
        public Bitmap screenShot;
        public FilmDBUtil.FilmInfo filmInfo;
        public FilmStage filmStage;
    }

    /**
     * Download records for one film, posted by checkDownloadStates and read in
     * onEventCheckDownload.
     */
    public static class CheckDownloadEvent {
        List<DownloadDBTask> downloadDBTasks;
    }
}
