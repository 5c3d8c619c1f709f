/*
 * Binds one page of episodes to radio buttons: each FilmStage is wrapped in a StageButtonInfo,
 * which becomes the button's tag so the shared checked-change listener can tell which stage a
 * button stands for. Every bound button is handed to the EpisodeManager, and whether it is checked
 * follows the manager's selected index or its isSelectedStage answer.
 */
package com.quamevan.player.play;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.paly.EpisodeUtils;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link FilmStage}.
 */
public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.ViewHolder> {

    private final List<StageButtonInfo> stageButtonInfoList = new ArrayList<>();
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private int itemLayout;
    private EpisodeManager episodeManager;

    EpisodeListAdapter(List<FilmStage> items, CompoundButton.OnCheckedChangeListener listener, EpisodeManager owner, int itemLayout) {
        for (FilmStage filmStage: items) {
            stageButtonInfoList.add(new StageButtonInfo(filmStage, false));
        }
        checkedChangeListener = listener;
        this.episodeManager = owner;
        // A non-positive layout id falls back to the default episode item layout.
        if (itemLayout > 0) {
            this.itemLayout = itemLayout;
        } else {
            this.itemLayout = R.layout.item_episode_list;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FilmStage filmStage = stageButtonInfoList.get(position).getFilmStage();
        // Unboxed into a long, so every stage needs a non-null stage index.
        long stageIndex = filmStage.getStage_index();
        String stageName = EpisodeUtils.Companion.getStageDisplayName(filmStage.getFilmMain().getChannel_id(), filmStage.getName(), stageIndex);
        holder.episodeButton.setText(stageName);
        // Attached before setChecked below, so the listener also receives checked changes made
        // while binding, with the tag already set.
        holder.episodeButton.setOnCheckedChangeListener(checkedChangeListener);
        holder.episodeButton.setTag(stageButtonInfoList.get(position));
        // Called on every bind, so a recycled button is passed to the manager again with each new
        // stage it shows.
        episodeManager.addRadioButton(filmStage, holder.episodeButton);
        // Checked when the stage matches the manager's selected index or the manager reports it
        // selected; any other row is set unchecked so a recycled button keeps no earlier state.
        if ((episodeManager.getSelectedIndex() != null && episodeManager.getSelectedIndex().longValue() == stageIndex)
               || episodeManager.isSelectedStage(stageIndex)) {
            holder.episodeButton.setChecked(true);
        } else {
            holder.episodeButton.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return stageButtonInfoList.size();
    }

    public FilmStage getItem(int pos) {
        return stageButtonInfoList.get(pos).filmStage;
    }

    /**
     * Empties the list without notifying, so a caller has to notify the adapter afterwards.
     */
    public void clear() {
        if (stageButtonInfoList != null) {
            stageButtonInfoList.clear();
        }
    }
    /**
     * Pairs a stage with a checked flag; the adapter creates each one unchecked.
     */
    public static class StageButtonInfo {
        private FilmStage filmStage;
        private boolean isChecked;

        public StageButtonInfo(FilmStage filmStage, boolean isChecked) {
            this.filmStage = filmStage;
            this.isChecked = isChecked;
        }

        public FilmStage getFilmStage() {
            return filmStage;
        }

        public void setFilmStage(FilmStage filmStage) {
            this.filmStage = filmStage;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
    static class ViewHolder extends RecyclerView.ViewHolder {

        RadioButton episodeButton;

        ViewHolder(View view) {
            super(view);
            episodeButton = (RadioButton) view.findViewById(R.id.episode_item);
        }

    }
}
