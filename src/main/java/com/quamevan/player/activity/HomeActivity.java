package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.quamevan.player.R;
import com.quamevan.player.discovery.DiscoveryFragment;
import com.quamevan.player.discovery.live.LiveFragment;
import com.quamevan.player.discovery.novel.NovelFragment;
import com.quamevan.player.filter.channel.ChannelGridFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: one tab a page. The pages that have no other host are here; discovery,
 * channels, live, short videos and "me" join as their fragments come in.
 */
public class HomeActivity extends BaseActivity {
    /** Two backs within this time leave the app. */
    public static final long EXIT_INTERVAL = 2000;
    private final List<Fragment> mPages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private long mLastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        addPage(R.string.home_tab_discovery, new DiscoveryFragment());
        addPage(R.string.home_tab_channel, new ChannelGridFragment());
        addPage(R.string.home_tab_novel, new NovelFragment());
        addPage(R.string.home_tab_live, new LiveFragment());

        ViewPager pager = findViewById(R.id.home_pager);
        pager.setOffscreenPageLimit(mPages.size());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(pager);
    }

    private void addPage(int title, Fragment page) {
        mTitles.add(getString(title));
        mPages.add(page);
    }

    /**
     * A page that handles back (a web page going back) takes it; else the first back asks for a
     * second, and a second within EXIT_INTERVAL leaves.
     */
    @Override
    public void onBackPressed() {
        for (OnFragmentInteractionListener listener : getOnFragmentInteractionListener()) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        long now = System.currentTimeMillis();
        if (now - mLastBackTime < EXIT_INTERVAL) {
            setFinishedByBackPressed(true);
            finish();
            return;
        }
        mLastBackTime = now;
        Toast.makeText(this, R.string.home_back_again_to_exit, Toast.LENGTH_SHORT).show();
    }
}
