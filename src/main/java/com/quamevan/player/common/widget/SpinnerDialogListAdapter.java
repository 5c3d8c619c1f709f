/*
 * Backs the Spinner's popup list. Items are held in an ArrayList, and each row gets its text and
 * left icon from the Spinner's listener. A check drawable marks the row at selectedPosition. A tap
 * or a long press calls the click listener first, then moves selectedPosition to that row and
 * rebinds every row. Adding items and clearing take a ReentrantLock, while getItem and
 * getItemCount read the list without it.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SpinnerDialogListAdapter extends RecyclerView.Adapter<SpinnerDialogListAdapter.ViewHolder> {
    private Lock itemLock = new ReentrantLock();
    /**
     * Starts at 0. It is not bounded to the list size and is not reset by clear.
     */
    private int selectedPosition;
    private Context context;
    private List<Object> list;
    private Spinner.OnSpinnerItemListener onSpinnerItemListener;
    private OnItemClickListener onItemClickListener;
    private boolean widthMatchParent;

    public SpinnerDialogListAdapter(Context context, Spinner.OnSpinnerItemListener onSpinnerItemListener, boolean widthMatchParent) {
        this.context = context;
        this.list = new ArrayList<>();
        this.onSpinnerItemListener = onSpinnerItemListener;
        this.widthMatchParent = widthMatchParent;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Scans every item and keeps the last match. For example, with item texts "A", "B", "A" and
     * key "A", the result is 2. If nothing matches, the previous value is left unchanged.
     */
    public void setSelectedPosition(String selectedKey) {

        for (int i = 0; i < list.size(); i++) {
            if (onSpinnerItemListener.getItemText(list.get(i)).equals(selectedKey)) {
                selectedPosition = i;
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addItem(Object item) {
        itemLock.lock();
        this.list.add(item);
        itemLock.unlock();
    }

    /**
     * Takes a raw List. Like addItem and clear, it does not notify the RecyclerView.
     */
    public void addItems(List items) {
        itemLock.lock();
        this.list.addAll(items);
        itemLock.unlock();
    }

    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return list.get(position);
    }

    @Override
    public SpinnerDialogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_spinner_dialog_item_list, parent, false);
        return new SpinnerDialogListAdapter.ViewHolder(view, onSpinnerItemListener);
    }

    @Override
    public void onBindViewHolder(SpinnerDialogListAdapter.ViewHolder holder, int position) {
        holder.update(context, getItem(position), position, this, widthMatchParent, onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        itemLock.lock();
        list.clear();
        itemLock.unlock();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Spinner.OnSpinnerItemListener onSpinnerItemListener;
        private TextView textView;

        public ViewHolder(View itemView, Spinner.OnSpinnerItemListener onSpinnerItemListener) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.spinner_item);
            this.onSpinnerItemListener = onSpinnerItemListener;

        }

        public void update(Context context, final Object object, int position, final SpinnerDialogListAdapter adapter, boolean widthMatchParent, final OnItemClickListener onItemClickListener) {
            // With a null listener the row is left unbound, so a recycled view keeps its earlier
            // content.
            if (onSpinnerItemListener == null) return;
            // The width is only ever raised to MATCH_PARENT. This is consistent because every row
            // of one adapter shares the same flag.
            if (widthMatchParent) {
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                textView.setLayoutParams(layoutParams);
            }
            String title = onSpinnerItemListener.getItemText(object);
            textView.setText(onSpinnerItemListener.getItemText(object));
            Drawable valueDrawable = null, labelDrawable = null;
            // Only the selected row gets the 15dp check mark on the right. Other rows have null in
            // that slot.
            if (adapter.selectedPosition == position) {
                valueDrawable = ContextCompat.getDrawable(context, R.drawable.ic_right);
                valueDrawable.setBounds(0, 0, DisplayUtil.dp2px(context, 15), DisplayUtil.dp2px(context, 15));
            }
            labelDrawable = onSpinnerItemListener.getDrawable(Spinner.Location.LEFT, title, position);
            int size = DisplayUtil.dp2px(context, 15);
            // The label icon is also 15dp square, whatever its intrinsic size.
            labelDrawable.setBounds(0, 0, size, size);
            textView.setCompoundDrawables(labelDrawable, null, valueDrawable, null);
            // The position is captured at bind time. The notifyDataSetChanged call in the handler
            // rebinds the rows, which refreshes the captured positions.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onChecked(view, position);
                    }
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onChecked(view, position);
                    }
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    // Returning false leaves the long press unconsumed, so the click handler can
                    // also run when the finger lifts.
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onChecked(View view, int position);
    }
}
