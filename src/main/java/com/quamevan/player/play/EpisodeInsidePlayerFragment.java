/*
 * Shows a film's episodes as a five-column grid of radio buttons inside the player and switches
 * playback when the user taps one. The list and the selection arrive through sticky EventBus
 * events: action 0 installs a new list and adapter, action 1 only moves the selection, and both
 * mark the row whose stage index matches, redraw it and scroll to it. setSelectedIndex writes the
 * selection into selectedIndex and lastSelectPos, and each holder's update reads them to decide
 * its checked state. A tap starts a background lookup of a same-source stage whose result is
 * applied on the main thread only if the tapped stage is still selected.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.paly.EpisodeUtils;
import com.quamevan.player.play.controller.PlayerOperator;
import com.altevia.player.db.film.bean.FilmStage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EpisodeInsidePlayerFragment extends BaseFragment {

    /**
     * Used without a null check when a tap is handled, so it must be set before the first tap.
     */
    PlayerRelatedGetter playerRelatedGetter;

    public void setPlayerRelatedGetter(PlayerRelatedGetter playerRelatedGetter) {
        this.playerRelatedGetter = playerRelatedGetter;
    }
    List<FilmStage> filmStages;
    RecyclerView episodesRy;
    Long lastSelectIndex;
    Long selectedIndex;
    /**
     * Adapter position of the row last marked selected, or -1 when none is known; setSelectedIndex
     * redraws this row so its button is cleared.
     */
    int lastSelectPos = -1;
    private final CompositeDisposable stageLookups = new CompositeDisposable();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        episodesRy = (RecyclerView) initViewById(R.id.ry_in_player_episodes, view);
        // Registration comes after episodesRy is found because a sticky event is delivered as soon
        // as the fragment registers and the handler uses episodesRy.
        registerEventBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episode_inside_player, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes lookups still in flight so their results never reach a destroyed view,
        // and keeps the container usable if the view is created again.
        stageLookups.clear();
        unregisterEventBus();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceived(EpisodeInPlayerEvent event) {
        switch (event.action) {
            case 0:
                this.filmStages = event.filmStages;
                episodesRy.setAdapter(new EpisodeInPlayerAdapter());
                GridLayoutManager layout = new GridLayoutManager(getContext(), 5);
                layout.setOrientation(GridLayoutManager.VERTICAL);
                episodesRy.setLayoutManager(layout);
                episodesRy.getAdapter().notifyDataSetChanged();
                // The loop does not stop at a match, so if several stages share the index the last
                // one is recorded as selected.
                for (int i = 0; i < filmStages.size(); i++) {
                    if (filmStages.get(i).getStage_index().equals(event.index)) {
                        setSelectedIndex(event.index, i);
                        episodesRy.getAdapter().notifyItemChanged(i);
                        episodesRy.scrollToPosition(i);
                    }
                }
                break;
            // Relies on filmStages from an earlier action 0. With stage indexes 1, 2, 3 and event
            // index 2, the match is at position 1: the old row is redrawn, position 1 is redrawn
            // checked and the grid scrolls to it.
            case 1:
                for (int i = 0; i < filmStages.size(); i++) {
                    if (filmStages.get(i).getStage_index().equals(event.index)) {
                        setSelectedIndex(event.index, i);
                        episodesRy.getAdapter().notifyItemChanged(i);
                        episodesRy.scrollToPosition(i);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before onViewCreated; after that it expects an adapter set by an action 0
     * event.
     */
    public  void notifyDataSetChanged() {
        if (episodesRy != null) {
            episodesRy.getAdapter().notifyDataSetChanged();
        }
    }

    public void setSelectedIndex(Long index, int pos) {
        // notifyItemChanged only schedules a rebind, so by the time the old row is redrawn
        // selectedIndex already holds the new value and its button comes out unchecked.
        if (episodesRy.getAdapter() != null && lastSelectPos >= 0) {
            episodesRy.getAdapter().notifyItemChanged(lastSelectPos);
        }
        lastSelectIndex = index;
        lastSelectPos = pos;
        selectedIndex = index;
    }

    private class EpisodeInPlayerAdapter extends RecyclerView.Adapter<EpisodeInPlayerHolder> {

        public EpisodeInPlayerAdapter() {
        }

        @Override
        public EpisodeInPlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EpisodeInPlayerHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_episode_full_screen, parent, false));
        }

        @Override
        public void onBindViewHolder(EpisodeInPlayerHolder holder, int position) {
            holder.update();

        }

        @Override
        public int getItemCount() {
            // Row count follows filmStages; each bind is handed to the holder, which reads its
            // stage from the same list.
            return filmStages.size();
        }
    }

    private class EpisodeInPlayerHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        RadioButton radioButton;
        private Disposable disposable;

        public EpisodeInPlayerHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.episode_item);
            radioButton.setOnCheckedChangeListener(this);
        }

        public void update() {
            FilmStage filmStage = filmStages.get(getAdapterPosition());
            radioButton.setText(EpisodeUtils.Companion.getStageDisplayName(filmStage.getFilmMain().getChannel_id(), filmStage.getName(), filmStage.getStage_index()));
            if (selectedIndex != null && selectedIndex.equals(filmStage.getStage_index())) {
                // When the selection was set without a known position, the first matching row
                // bound is recorded so the next selection change can redraw it.
                if (lastSelectPos == -1) {
                    lastSelectPos = getAdapterPosition();
                    lastSelectIndex = selectedIndex;
                }
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // setChecked calls from update also fire this listener; only the user's presses go on.
            if (!compoundButton.isPressed()) {
                return;
            }
            if (getAdapterPosition() >= filmStages.size()) return;
            final FilmStage stage = filmStages.get(getAdapterPosition());
            // This also makes selectedIndex the value the lookup result is compared with below.
            setSelectedIndex(stage.getStage_index(), getAdapterPosition());

            // A new tap on this row cancels the lookup its previous tap started.
            if (disposable != null) {
                disposable.dispose();
            }
            disposable = Observable.create(new ObservableOnSubscribe<Pair<FilmStage, Long>>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Pair<FilmStage, Long>> emitter) throws Exception {
                    // Runs on an io thread; the pair carries the stage found together with the
                    // tapped stage's index.
                    FilmStage target = PlayerOperator.Companion.getSameSourceStage(getContext(),
                            playerRelatedGetter, stage);
                    emitter.onNext(new Pair<>(target, stage.getStage_index()));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<FilmStage, Long>>() {
                @Override
                public void accept(Pair<FilmStage, Long> pair) throws Exception {
                    // Applied only when a stage was found and the tapped stage is still selected,
                    // so a result arriving after the user picked another episode is dropped.
                    if (pair.getFirst() != null
                            && pair.getSecond() != null && pair.getSecond().equals(selectedIndex)) {
                        PlayerOperator.Companion
                                .changeStage(
                                        getContext(), pair.getFirst(),
                                        playerRelatedGetter);
                        // The episode fragment is reached through get(); it is updated only while
                        // present.
                        if (playerRelatedGetter.getEpisodeFragment().get() != null) {
                            playerRelatedGetter.getEpisodeFragment().get().changeStageSelected(pair.getFirst(), true);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Failures are only logged; the selection made by the tap stays.
                    LogUtil.d("Same source stage lookup failed");
                }
            });
            stageLookups.add(disposable);
        }
    }

    /**
     * Message for onEventReceived: action 0 brings a new list, action 1 only a new selection, and
     * index is the stage index to select.
     */
    public static class EpisodeInPlayerEvent {
        int action;
        List<FilmStage> filmStages;
        Long index;

        public EpisodeInPlayerEvent(int action, List<FilmStage> filmStages, Long index) {
            this.action = action;
            this.filmStages = filmStages;
            this.index = index;
        }
    }
}
