package com.quamevan.player.discovery.rcy;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.discovery.BR;

/**
 * Makes and fills the rows of one list: the layout of each view type, the views looked up once per
 * row (getViewIds), and the binding variables item and itemData.
 */
public abstract class ItemPresenter<T> {
    protected RecyclerView recyclerView;

    public ItemPresenter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public abstract int getLayoutId(int viewType);

    public abstract Integer[] getViewIds();

    public void onItemClick(View view, int position, T data) {
    }

    public ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId = getLayoutId(viewType);
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, parent, false);
        ItemViewHolder holder = new ItemViewHolder(binding != null ? binding.getRoot() : inflater.inflate(layoutId, parent, false), binding);
        Integer[] ids = getViewIds();
        if (ids != null) {
            for (Integer id : ids) {
                holder.views.put(id, holder.itemView.findViewById(id));
            }
        }
        return holder;
    }

    public void update(ItemViewHolder holder, T data) {
        ViewDataBinding binding = holder.getBinding();
        if (binding != null) {
            binding.setVariable(BR.item, data);
            if (data instanceof ListItem) {
                binding.setVariable(BR.itemData, ((ListItem) data).getItemData());
            }
        }
    }

    /**
     * One of the views named by getViewIds, or null.
     */
    public View getView(ItemViewHolder holder, int id) {
        return holder == null ? null : holder.views.get(id);
    }
}
