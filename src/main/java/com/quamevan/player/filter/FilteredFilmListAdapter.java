package com.quamevan.player.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;

import java.util.ArrayList;
import java.util.List;

/**
 * The films of a FilterListManager list. A FilterItemController, when given, makes and fills each
 * row; else a row is the film's picture and name.
 */
public class FilteredFilmListAdapter extends RecyclerView.Adapter<FilteredFilmListAdapter.FilmViewHolder> {
    private Context context;
    private FilterItemController controller;
    private List<Object> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public FilteredFilmListAdapter(Context context, FilterItemController controller) {
        this.context = context;
        this.controller = controller;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addFilms(List<FilmDBUtil.FilmInfo> films) {
        int start = items.size();
        items.addAll(films);
        notifyItemRangeInserted(start, films.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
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

    /** The ad rows of the list (the play screen's related list checks their exposure). */
    public List<FilterListAdCtr> getAdCtrs() {
        List<FilterListAdCtr> adCtrs = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof FilterListAdCtr) adCtrs.add((FilterListAdCtr) item);
        }
        return adCtrs;
    }

    public int positionOf(FilterListAdCtr adCtr) {
        return items.indexOf(adCtr);
    }

    /** Positions of the ad rows inserted: none, this list shows films only. */
    public List<Integer> addAd(int kind) {
        return new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FilmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterItemController itemController = null;
        int layoutId = R.layout.item_filtered_film;
        if (controller != null) {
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
        if (holder.controller != null) {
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
