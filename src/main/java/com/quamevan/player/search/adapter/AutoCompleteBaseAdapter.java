/*
 * Abstract base pairing a list adapter with filter support; it declares no members.
 */
package com.quamevan.player.search.adapter;

import android.widget.BaseAdapter;
import android.widget.Filterable;

public abstract class AutoCompleteBaseAdapter extends BaseAdapter implements Filterable{

}
