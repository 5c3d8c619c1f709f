/*
 * Defines the contract for a filtered-film list item: creating copies, binding views, updating
 * from list data at a position, and reporting display states.
 */
package com.quamevan.player.filter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface FilterItemController {
    FilterItemController newInstance();
    void setActivity(Activity activity);
    Activity getActivity();
    int getLayoutId();
    void bindView(View itemView);
    void update(Context context, List listData, int position, FilteredFilmListAdapter.OnItemClickListener listener);
    Map<String, Boolean> getDisplayStateMap();
}
