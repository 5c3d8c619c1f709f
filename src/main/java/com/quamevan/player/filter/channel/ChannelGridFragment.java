package com.quamevan.player.filter.channel;

import android.os.Bundle;

import com.quamevan.player.filter.R;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The channel grid page (a home tab): the grid of ChannelFgAdapter, the film DB's channels, the
 * ranking entry and the discover groups.
 */
public class ChannelGridFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_grid, container, false);
        new ChannelFgAdapter((RecyclerView) view.findViewById(R.id.rcy_channel_grid)).init();
        return view;
    }
}
