/*
 * Shows a list of films related to a given film id, either in its own container or next to the
 * player. onViewCreated reads the id from the arguments and builds a FilterListManager, which
 * pulls rows through the inner LoadListener; that listener queries the film database once per
 * list. The fragment is subscribed to RelatedEvent on the main thread, and the event's action
 * picks one of five jobs: toggle the empty view, report exposure of visible ad rows, insert ads
 * (two variants) or rebuild the list for a new film id. Clicking a film row posts a sticky event
 * that reopens playback with that film. The bus subscription lasts from onViewCreated to
 * onDestroyView.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.PaperFragmentBase;
import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.quamevan.player.filter.FilterListManager;
import com.quamevan.player.filter.FilteredFilmListAdapter;
import com.quamevan.player.filter.RelatedEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayRelatedFragment extends PaperFragmentBase {

    /**
     * Empty-state view; its visibility is set only by action 0 of onEventReceived.
     */
    private View noneRelated;
    RecyclerView         recyclerView;
    /**
     * Argument key for the film id; show and newInstance both write it and onViewCreated reads it.
     */
    public static final String   KEY        = "film_id";
    /**
     * Null until the first initRelatedVideos call and replaced on every later call, so every event
     * handler checks it for null first.
     */
    private FilterListManager filterListManager;

    public VideoPlayRelatedFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_relative, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noneRelated = view.findViewById(R.id.player_none_related);
        Bundle args = getArguments();
        // Without an id no list is built here; an action 4 event can still build one later.
        if (args != null && args.getString(KEY) != null) {
            initRelatedVideos(args.getString(KEY));
        }

        // Registered only after both views are found, because the event handlers use recyclerView
        // and noneRelated straight away.
        registerEventBus();
    }

    /**
     * Resets any previous manager before replacing it so its state does not carry over, and gives
     * it a new LoadListener whose loaded flag starts false, so the new film id is actually
     * queried.
     */
    private void initRelatedVideos(String filmId) {
        LogUtil.d("Initialized related videos");
        recyclerView.setNestedScrollingEnabled(false);
        if (filterListManager != null) {
            filterListManager.reset();
        }
        filterListManager = new FilterListManager();
        filterListManager.init(recyclerView, null, new LoadListener(filmId), "ad_related_open");
        // Ads are not added when the list is first built; actions 2 and 3 set this back to true
        // when they insert ads.
        filterListManager.setAddInitializedAd(false);
        filterListManager.initView(getContext(), false, 10, true, 1);
        filterListManager.setOnItemClickListener(new FilteredFilmListAdapter.OnItemClickListener() {
                                                     @Override
                                                     public void onItemClick(View view, int position) {
                                                         // Positions beyond the adapter's current count are
                                                         // ignored, and any row that is not a FilmInfo does
                                                         // nothing on click.
                                                         if (position < filterListManager.getAdapter().getItemCount()) {
                                                             Object item = filterListManager.getAdapter().getItem(position);
                                                             if (item instanceof FilmDBUtil.FilmInfo) {
                                                                 Long realFilmId = ((FilmDBUtil.FilmInfo) item).getRealFilmId();
                                                                 // Posted sticky, so a subscriber that registers
                                                                 // after this call still receives the last
                                                                 // ReopenPlayEvent.
                                                                 EventBus.getDefault().postSticky(new VideoPlayBaseFragment.ReopenPlayEvent(new PlayVideoEvent(false, null, realFilmId, null, null, null, true)));
                                                             }
                                                         }
                                                     }

                                                     @Override
                                                     public void onItemLongClick(View view, int position) {
                                                     }
                                                 }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
        if (filterListManager != null) {
            filterListManager.cancel();
            filterListManager.reset();
        }
    }

    /**
     * Data source for the list. The loaded flag lets only the first loadData call query the
     * database; every later call returns null. itemPosition is ignored, the query always starts at
     * offset 0, and maxItem is the limit.
     */
    class LoadListener implements FilterListManager.OnLoadListener {
        private String               film_id;
        private boolean              loaded = false;

        LoadListener(String film_id) {
            this.film_id = film_id;
        }

        @Override
        public void onLoaded(boolean hasMoreData, List<FilmDBUtil.FilmInfo> data, FilterListManager.UIUpdateEvent.LOADED_STATE constraint, int oldItemCount) {
        }

        @Override
        public List<FilmDBUtil.FilmInfo> loadData(int itemPosition, int maxItem) {
            LogUtil.d("Read related films from DB");
            if (!loaded) {
                loaded = true;
                List<FilmDBUtil.FilmInfo> filmInfos = FilmDBUtil.loadFilteredVideoInfo(getContext(), film_id, 0, maxItem);
                // A null or empty query result posts a RelatedEvent built with true; the empty
                // list is still returned to the manager.
                if (filmInfos == null || filmInfos.size() == 0) {
                    EventBus.getDefault().post(new RelatedEvent(true));
                }
                return filmInfos;
            }
            return null;
        }
    }

    /**
     * Returns null, and does nothing, when there is no FragmentManager. container must not be
     * null, since its id is the transaction target. It adds when the container has no children and
     * replaces otherwise, so an earlier fragment in that container is removed. commit is
     * asynchronous, so the returned fragment has no view yet.
     */
    public static VideoPlayRelatedFragment show(FragmentManager fragmentManager, ViewGroup container, String film_id) {
        if (fragmentManager == null) return null;
        VideoPlayRelatedFragment fragment = new VideoPlayRelatedFragment();
        Bundle b = new Bundle();
        b.putString(KEY, film_id);
        fragment.setArguments(b);
        if (container.getChildCount() == 0) {
            fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(container.getId(), fragment).commit();
        }
        return fragment;
    }

    /**
     * Same arguments as show, but no transaction; the caller attaches the fragment.
     */
    public static VideoPlayRelatedFragment newInstance(String film_id) {
        VideoPlayRelatedFragment fragment = new VideoPlayRelatedFragment();
        Bundle args = new Bundle();
        args.putString(KEY, film_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops and clears the list, as onDestroyView does, but keeps the bus subscription and the
     * manager reference, so later events can still use it.
     */
    public void reset() {
        if (filterListManager != null) {
            filterListManager.cancel();
            filterListManager.reset();
        }
    }

    /**
     * Runs on the main thread, so views and the adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(final RelatedEvent event) {
        switch (event.action) {
            case 0:
                noneRelated.setVisibility(event.showEmpty ? View.VISIBLE : View.GONE);
                break;
            case 1:
                // For each ad controller, finds its adapter position and skips it when that row is
                // not laid out, because findViewByPosition returns null for such rows.
                if (filterListManager != null && filterListManager.getAdapter() != null) {
                    for (FilterListAdCtr adCtr : filterListManager.getAdapter().getAdCtrs()) {
                        int positionOf = filterListManager.getAdapter().positionOf(adCtr);
                        View viewByPosition = recyclerView.getLayoutManager().findViewByPosition(positionOf);
                        if (viewByPosition == null) continue;
                        // only the related-video ad item type is checked for exposure
                        if (recyclerView.getAdapter().getItemViewType(positionOf) != 3) continue;

                        // Exposure counts only when the row's top y in the window lies between the
                        // player's minimum height and the screen height. For example, with a
                        // minimum of 200 px and a 1920 px screen, a top at 150 is skipped and a
                        // top at 800 is reported.
                        int[] location = new int[2];
                        int playerMinHeight = (int) DimensUtil.getDimen(R.dimen.video_play_player_min_height);
                        viewByPosition.getLocationInWindow(location);
                        if (location[1] < playerMinHeight || location[1] > DisplayUtil.getScreenHeight(viewByPosition.getContext())) {
                            continue;
                        }
                        adCtr.notifyAdExposure();
                    }
                }

                break;
            case 2:
                if (filterListManager != null && filterListManager.getAdapter() != null) {
                    // addAd returns the positions of the rows it inserted. Each notifyItemInserted
                    // is posted to the main looper, so it runs after this handler returns rather
                    // than inside it.
                    filterListManager.setAddInitializedAd(true);
                    List<Integer> positions = filterListManager.getAdapter().addAd(0);
                    Handler handler = new Handler(Looper.getMainLooper());
                    for (final Integer pos : positions) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                filterListManager.getAdapter().notifyItemInserted(pos);
                            }
                        });
                    }
                }
                break;
            case 3:
                if (filterListManager != null && filterListManager.getAdapter() != null) {
                    // Same as action 2, but passes 1 to addAd.
                    filterListManager.setAddInitializedAd(true);
                    List<Integer> positions = filterListManager.getAdapter().addAd(1);
                    Handler handler = new Handler(Looper.getMainLooper());
                    for (final Integer pos : positions) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                filterListManager.getAdapter().notifyItemInserted(pos);
                            }
                        });
                    }
                }
                break;
            case 4:
                // event.data is taken as a new film id, and the list is rebuilt from scratch for
                // it.
                initRelatedVideos(event.data);
                break;
        }
    }
}
