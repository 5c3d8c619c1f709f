/*
 * Films and list ad controllers share one items list, so adapter positions count both while
 * getFilmCount counts films only. FilterListManager appends pages through addFilms and then calls
 * addAd, announcing each returned position itself; clear drops films and ads together. Every ad
 * inserted is also kept in adCtrs, where callers can reach it and find its row with positionOf.
 * View type 3 marks an ad row, shown in a bare FrameLayout, and view type 0 marks a film row.
 */
package com.quamevan.player.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.FrameLayout;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.quamevan.player.play.VideoPlayBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The films of a FilterListManager list. A FilterItemController, when given, makes and fills each
 * row; else a row is the film's picture and name. A tap on a film goes to the caller's listener or,
 * without one, opens the play screen on that film. With ads on, addAd places a list ad (view type 3)
 * after the first adStart films and, with an adInterval, after every FilterListAdCtr interval of
 * films from there.
 */
public class FilteredFilmListAdapter extends RecyclerView.Adapter<FilteredFilmListAdapter.FilmViewHolder> {
    private Context context;
    private FilterItemController controller;
    /**
     * A mixed list of FilmDBUtil.FilmInfo and FilterListAdCtr; every method here tells the two
     * apart with instanceof.
     */
    private List<Object> items = new ArrayList<>();
    /** Without a listener of the caller's, a tap on a film row opens the play screen on that film. */
    private final OnItemClickListener playFilm = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position comes from getAdapterPosition, which is RecyclerView.NO_POSITION (-1)
            // while a row is not bound, and it may point at an ad row; hence both checks.
            if (position >= 0 && position < items.size() && items.get(position) instanceof FilmDBUtil.FilmInfo) {
                VideoPlayBaseFragment.play(view.getContext(), ((FilmDBUtil.FilmInfo) items.get(position)).getRealFilmId());
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };
    private OnItemClickListener onItemClickListener = playFilm;
    /**
     * The same ad objects as in items, in the order they were inserted; emptied together with
     * items by clear.
     */
    private List<FilterListAdCtr> adCtrs = new ArrayList<>();
    boolean showAd;
    /**
     * Copied in by FilterListManager.initView. adInterval only switches repeated ads on when it is
     * above 0; the spacing itself comes from FilterListAdCtr.
     */
    int adStart, adInterval;
    String adType;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public FilteredFilmListAdapter(Context context, FilterItemController controller) {
        this.context = context;
        this.controller = controller;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // A null argument restores the default play action, so a tap always has a listener to go
        // to.
        this.onItemClickListener = onItemClickListener != null ? onItemClickListener : playFilm;
    }

    public void addFilms(List<FilmDBUtil.FilmInfo> films) {
        int start = items.size();
        items.addAll(films);
        notifyItemRangeInserted(start, films.size());
    }

    public void clear() {
        items.clear();
        adCtrs.clear();
        notifyDataSetChanged();
    }

    public List<FilterListAdCtr> getAdCtrs() {
        return adCtrs;
    }

    public int positionOf(FilterListAdCtr adCtr) {
        // Returns -1 when the ad is not in the list, for example after clear.
        return items.indexOf(adCtr);
    }

    /**
     * Inserts the list ads due among the films listed, from film `from` on (0: the whole list);
     * returns the positions inserted, for the caller to announce.
     */
    public List<Integer> addAd(int from) {
        List<Integer> positions = new ArrayList<>();
        int films = 0;
        // The spacing of repeated ads is read from a new FilterListAdCtr on every call.
        int interval = new FilterListAdCtr().getIntervalCount();
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof FilmDBUtil.FilmInfo)) continue;
            films++;
            // Example with adStart 6 and an interval of 8: ads are due after films 6, 14 and 22;
            // with adInterval 0, only after film 6.
            boolean due = films == adStart || (adInterval > 0 && films > adStart && (films - adStart) % interval == 0);
            // An ad already right after this film keeps a repeated call from placing a duplicate,
            // so addAd(0) over the whole list adds only the ads that are missing.
            boolean placed = i + 1 < items.size() && items.get(i + 1) instanceof FilterListAdCtr;
            // films > from skips the films of earlier pages: after addAd(12), only film 13 and
            // later can get an ad.
            if (showAd && films > from && due && !placed) {
                FilterListAdCtr adCtr = new FilterListAdCtr();
                if (adType != null) adCtr.setAdType(adType);
                // Once an ad reports itself disabled the pass stops, so no later ad of this call
                // is placed either.
                if (!adCtr.isEnable()) break;
                // Inserting at i+1 shifts the rest of the list; the loop then meets the ad at i+1
                // and skips it as no film, so the film count stays right.
                items.add(i + 1, adCtr);
                adCtrs.add(adCtr);
                positions.add(i + 1);
            }
        }
        return positions;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof FilterListAdCtr ? 3 : 0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getFilmCount() {
        int count = 0;
        for (Object item : items) {
            if (item instanceof FilmDBUtil.FilmInfo) count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FilmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad rows get an empty full-width FrameLayout and no controller; showAd fills it at bind
        // time, and the holder's picture and name stay null.
        if (viewType == 3) {
            FrameLayout adContainer = new FrameLayout(parent.getContext());
            adContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FilmViewHolder(adContainer, null);
        }
        FilterItemController itemController = null;
        int layoutId = R.layout.item_filtered_film;
        if (controller != null) {
            // Each row gets its own controller from the template's newInstance, with the
            // template's activity, so rows never share bound views.
            itemController = controller.newInstance();
            itemController.setActivity(controller.getActivity());
            layoutId = itemController.getLayoutId();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (itemController != null) {
            itemController.bindView(view);
        }
        return new FilmViewHolder(view, itemController);
    }

    @Override
    public void onBindViewHolder(final FilmViewHolder holder, int position) {
        if (items.get(position) instanceof FilterListAdCtr) {
            ((FilterListAdCtr) items.get(position)).showAd(context, (ViewGroup) holder.itemView, null);
            return;
        }
        if (holder.controller != null) {
            // The controller gets the whole items list and the position, ads included, and wires
            // its own clicks with the listener.
            holder.controller.update(context, items, position, onItemClickListener);
            return;
        }
        FilmDBUtil.FilmInfo film = (FilmDBUtil.FilmInfo) items.get(position);
        holder.name.setText(film.getName());
        GlideUtils.load(context, film.getImageUrl(), holder.picture, R.drawable.ic_video_place_holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so a row moved by later ad or page inserts
                    // still reports where it is now.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class FilmViewHolder extends RecyclerView.ViewHolder {
        FilterItemController controller;
        ImageView picture;
        TextView name;

        FilmViewHolder(View itemView, FilterItemController controller) {
            super(itemView);
            this.controller = controller;
            picture = itemView.findViewById(R.id.iv_film_picture);
            name = itemView.findViewById(R.id.tv_film_name);
        }
    }
}
