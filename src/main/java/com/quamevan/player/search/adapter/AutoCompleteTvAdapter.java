/*
 * Backs an autocomplete dropdown. A Filter picks up to ten entries from the source word list that
 * contain the typed text and appear in neither exclusion list. publishResults then copies them
 * into mListMatch, which the row count, items and views are read from. The three add methods
 * replace the source list or an exclusion list in place and notify observers. These methods and
 * the filter's scan lock on the adapter, because Filter runs performFiltering on a worker thread.
 * New words reach the dropdown only on the next filter pass.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quamevan.player.search.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AutoCompleteTvAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayFilter mFilter;
    /**
     * Held by reference, not copied: addMatchWords clears and refills the very list passed to the
     * constructor.
     */
    private List<String> mList;
    /**
     * Rows currently shown; the filter replaces its contents in place rather than swapping the
     * object.
     */
    private List<String> mListMatch = new ArrayList<>();
    private List<String> mIllegalWords = new ArrayList<>();//非法词汇
    private List<String> mLowerShelfWords = new ArrayList<>();//下架词汇

    public AutoCompleteTvAdapter(List<String> list, Context context) {
        this.mList = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return mListMatch == null ? 0:mListMatch.size();
    }

    @Override
    public Object getItem(int position) {
        return mListMatch.get(position);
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

        holder.tv_film_name.setText(mListMatch.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    static class ViewHolder {
        public TextView tv_film_name;
    }

    //增加过滤词汇
    public synchronized void addMatchWords(List<String> words){
        mList.clear();
        mList.addAll(words);
        // Notifying here redraws from mListMatch, which still holds the old matches until a filter
        // pass runs.
        notifyDataSetChanged();
    }
    //增加非法词汇
    public synchronized void addIllegalWords(List<String> illegalWords){
        mIllegalWords.clear();
        mIllegalWords.addAll(illegalWords);
        notifyDataSetChanged();
    }
    //增加下架词汇
    public synchronized void addLowerShelf(List<String> lowerWords){
        mLowerShelfWords.clear();
        mLowerShelfWords.addAll(lowerWords);
        notifyDataSetChanged();
    }



    private class ArrayFilter extends Filter {

        private int maxMatch = 10;// 最多显示多少个选项,负数表示全部

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (prefix == null || prefix.length() == 0) {
                //当搜索的key为空时
                results.values = mList;
                results.count = mList.size();
            } else {
                //当搜索key非空时，结果要过滤非法字符和下架的
                String prefixString = prefix.toString().trim();

                // A key of " ab " is trimmed to "ab", and contains is case-sensitive, so it keeps
                // "Labyrinth" but not "ABC".
                List newValues = new ArrayList();
                // Holding the adapter lock keeps addMatchWords from clearing mList while it is
                // being scanned.
                synchronized (AutoCompleteTvAdapter.this) {
                int count = mList.size();

                for (int i = 0; i < count; i++) {
                    String name = mList.get(i);
                    // Exclusion is by exact equality against whole entries, while the key only has
                    // to appear somewhere inside an entry.
                    if (name != null && name.contains(prefixString) && !mIllegalWords.contains(name) && !mLowerShelfWords.contains(name)) {
                            //把满足要求的加入list
                         newValues.add(name);
                    }
                    //控制显示的条数
                    if (maxMatch > 0) {  //如果设置了最大显示数
                        // Stops right after the tenth match; a non-positive maxMatch scans every
                        // entry.
                        if (newValues.size() > maxMatch - 1) {  //大于最大显示数时结束循环
                            break;
                        }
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
            // Copying into the existing list keeps mListMatch the same object for getView and
            // getCount.
            if (results != null){
                mListMatch.clear();
                mListMatch.addAll((Collection)results.values);
            }
            if (mListMatch.size() > 0 ) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
