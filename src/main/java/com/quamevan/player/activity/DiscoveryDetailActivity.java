/*
 * Host for discovery detail pages. It reads an integer type from the launch extras and fills
 * fl_main with either an album detail fragment or a ranking detail fragment, passing the whole
 * extras bundle to that fragment's factory method.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quamevan.player.R;
import com.quamevan.player.discovery.AlbumDetailFragment;
import com.quamevan.player.discovery.RankingDetailFragment;

public class DiscoveryDetailActivity extends BaseActivity {
    /**
     * Extra key whose value selects TYPE_DISCOVER_ALBUM (1) or TYPE_DISCOVER_RANKING (2).
     */
    public static final String TYPE_DISCOVER = "type_discover";
    public static final Integer TYPE_DISCOVER_ALBUM = 1;
    public static final Integer TYPE_DISCOVER_RANKING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail_layout);
        Bundle bundle = getIntent().getExtras();
        // A missing key defaults to 0, which matches neither branch and leaves fl_main empty.
        Integer type = bundle.getInt(TYPE_DISCOVER, 0);
        // Integer.equals compares values, so a boxed 1 read from the bundle matches
        // TYPE_DISCOVER_ALBUM.
        if (TYPE_DISCOVER_ALBUM.equals(type)) {
            AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstanceAlbumDetailFragment(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace is used instead of add, so on recreation the restored fragment is swapped
            // for a new one. commitAllowingStateLoss lets the commit go ahead even after state has
            // been saved.
            fragmentTransaction.replace(R.id.fl_main, albumDetailFragment).commitAllowingStateLoss();
        } else if (TYPE_DISCOVER_RANKING.equals(type)) {
            RankingDetailFragment rankingDetailFragment = RankingDetailFragment.newInstanceRankDetailFragment(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_main, rankingDetailFragment).commitAllowingStateLoss();
        }
    }

}
