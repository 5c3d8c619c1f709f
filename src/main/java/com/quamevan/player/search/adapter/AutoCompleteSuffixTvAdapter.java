/*
 * Shows autocomplete rows that are the typed text followed by each stored word. It reuses the
 * parent's constructor and word-list handling but keeps its own displayed list. The filter builds
 * rows from a snapshot list, mUnfilteredData, and publishResults swaps the result in as mList.
 * getCount, getItem and getView all read mList, so the parent's mListMatch plays no part in these
 * overrides. addMatchWords refills the parent's list and replaces the snapshot, so the next filter
 * pass works from the new words.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quamevan.player.search.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteSuffixTvAdapter extends AutoCompleteTvAdapter implements Filterable {
    private Context context;
    /**
     * Starts as the same list object handed to the parent; publishResults later replaces it with
     * the filter's result, after which it no longer follows the parent's list.
     */
    private List mList;
    private ArrayFilter mFilter;

    /**
     * Raw words the filter builds rows from; null until the first filter pass or addMatchWords
     * call.
     */
    private ArrayList mUnfilteredData;

    public AutoCompleteSuffixTvAdapter(List<String> list, Context context) {
        super(list, context);
        this.mList = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return mList == null ? 0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_autocommpletetv_layout, null);
            holder = new ViewHolder();
            holder.tv_film_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_film_name.setText(mList.get(position).toString());
        return convertView;
    }

    @Override
    public synchronized void addMatchWords(List<String> words) {
        super.addMatchWords(words);
        // The next filter pass snapshots the new words.
        mUnfilteredData = new ArrayList(words);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private static class ViewHolder {
        public TextView tv_film_name;
    }

    private class ArrayFilter extends Filter {

        private int maxMatch = 10;// 最多显示多少个选项,负数表示全部

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Snapshot taken on the first filter pass, and again by addMatchWords. Later passes
            // build from this copy, not from mList, which publishResults replaces.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList(mList);
            }

            if (prefix == null || prefix.length() == 0) {
                // An empty prefix publishes the snapshot itself, not a copy, so mList and
                // mUnfilteredData then refer to the same list.
                ArrayList list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Lowercased once here, so typing "Ab" with the words "c" and "d" yields the rows
                // "abc" and "abd"; each word keeps its own case.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    String name = (String) unfilteredValues.get(i);
                    // A null word adds no row but still uses up a loop step.
                    if (name != null) {
                        String suffixString = new StringBuffer().append(prefixString).append(name).toString();
                        newValues.add(suffixString);
                    }
                    //控制显示的条数
                    if (maxMatch > 0) {  //如果设置了最大显示数
                        // The check runs after each add, so the loop stops once 10 rows exist; a
                        // maxMatch of zero or below leaves the row count unlimited.
                        if (newValues.size() > maxMatch - 1) {  //大于最大显示数时结束循环
                            break;
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list outright; no copy is made.
            mList = (List) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // An empty result reports the data set as invalid rather than changed.
                notifyDataSetInvalidated();
            }
        }

    }
}
