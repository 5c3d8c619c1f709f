/*
 * Builds the related-and-comment section of a film screen and fetches comment pages for it.
 * initRelatedAndCommentView makes a two-page tab strip and pager, keeps each in step with the
 * other, and either attaches a new adapter or, when the pager already has one, posts a
 * RelatedEvent so the existing pages reload for the new film. tabHover moves the tab strip between
 * a scrolling container and a fixed upper one as the HoverScrollView passes the strip's position,
 * and it posts RelatedEvents on scroll and on the first finger lift. getComments runs a DouBanSdk
 * search and then an interests query under one static lock, and turns each result into a
 * CommentInfoBean.
 */
package com.quamevan.player.comment;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.filter.RelatedEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.R;
import com.quamevan.player.play.RelatedAndCommentFPAdapter;
import com.quamevan.player.play.widget.HoverScrollView;
import com.quamevan.player.play.widget.NestedViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class CommentManager {

    /**
     * Can be called again on the same views for another film; each listener is cleared before it
     * is added, so repeated calls leave one handler each instead of stacking them.
     */
    public static void initRelatedAndCommentView(FragmentManager fragmentManager,
                                                 TabLayout tabLayout, NestedViewPager viewPager,
                                                 PlayVideoEvent event, HoverScrollView hoverScrollView,
                                                 ViewGroup view_parent_scrolled,ViewGroup view_parent_fixed_upper) {
        // With only two pages, a limit of 2 keeps both attached, so the page that is not shown is
        // not destroyed when the user switches.
        viewPager.setOffscreenPageLimit(2);
        // Every call starts on the first page, whichever page was shown for the previous film.
        viewPager.setCurrentItem(0);
        String[] title_list = {TextUtil.getString(R.string.relate_recommend), TextUtil.getString(R.string.comment)};
        // The tabs are made once: a later call (another film on the same screen) finds them there.
        for (int i = tabLayout.getTabCount(); i < title_list.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title_list[i]);
            tab.setCustomView(R.layout.tab_related_comment_item);
            tabLayout.addTab(tab);
        }
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the smooth-scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        String filmId = event.getFilmMain().getFilm_id();
        Long realFilmId = event.getFilmMain().getId();
        // Built on every call but only attached when the pager has no adapter yet; otherwise the
        // event below carries the new ids.
        RelatedAndCommentFPAdapter adapter = new RelatedAndCommentFPAdapter(fragmentManager, tabLayout, filmId, realFilmId);

        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(adapter);
        } else {
            // Adapter already attached: ask it to refresh with the new film
            RelatedEvent info = new RelatedEvent();
            // Action 4 carries the film id in data and the real film id in realFilmId; both are set
            // before posting.
            info.action = 4;
            info.data = filmId;
            info.realFilmId = realFilmId;
            EventBus.getDefault().post(info);
        }

        // Called with the page now shown, which is 0 after setCurrentItem(0); onPageSelected
        // repeats it for each page the user moves to.
        viewPager.resetHeight(0);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.resetHeight(position);
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    // Keeps the tab strip in step when the user swipes the pager instead of
                    // tapping a tab.
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabHover(tabLayout, hoverScrollView, view_parent_scrolled,view_parent_fixed_upper);

    }

    private static void tabHover(final TabLayout tabLayout, HoverScrollView hoverScrollView, final ViewGroup view_parent_scrolled, final ViewGroup view_parent_fixed_upper) {
        hoverScrollView.setOnTouchListener(new View.OnTouchListener() {
            // State belongs to this listener, so the delayed RelatedEvent(3) goes out once, after
            // the first finger lift since this listener was set.
            private boolean showed = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!showed){
                        showed = true;
                        // The Handler binds to the looper of the thread handling the touch, so the
                        // event is posted on that thread one second after the lift.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new RelatedEvent(3));
                            }
                        },1000);
                    }
                    v.performClick();
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls on
                // the same touch.
                return false;
            }
        });

        hoverScrollView.setOnScrollListener(new HoverScrollView.OnScrollListener() {
            private boolean scrolled = false;
            @Override
            public void onScroll(int l) {
                // Read before the strip is moved, so resetSelectedItem can put the selection back
                // if the move changed it.
                int p = tabLayout.getSelectedTabPosition();
                int top = view_parent_scrolled.getTop();
                // Move the tabs into the fixed upper container once scrolled past their original position
                if (l > 0 && l >= top) {
                    // The parent checks make the move happen only when the boundary is crossed,
                    // not on every scroll callback.
                    if (tabLayout.getParent() != view_parent_fixed_upper) {
                        view_parent_scrolled.removeView(tabLayout);
                        view_parent_fixed_upper.addView(tabLayout);
                        resetSelectedItem(p, tabLayout);
                    }
                } else {
                    if (tabLayout.getParent() != view_parent_scrolled) {
                        view_parent_fixed_upper.removeView(tabLayout);
                        view_parent_scrolled.addView(tabLayout);
                        resetSelectedItem(p, tabLayout);
                    }
                }
                // Posted on every scroll callback, whether or not the strip moved.
                EventBus.getDefault().post(new RelatedEvent(1));
            }
        });
    }

    private static void resetSelectedItem(int p, TabLayout tabLayout) {
        if (tabLayout.getSelectedTabPosition() != p) {
            // Moves the indicator to p and updates the selected text state without firing the tab
            // listeners, so the pager is not driven again.
            tabLayout.setScrollPosition(p, 0, true);
        }
    }

    /**
     * Static, so all callers in the process share it and only one search-plus-interests fetch runs
     * at a time.
     */
    private static ReentrantLock commentLock = new ReentrantLock();

    /**
     * Never returns null: a failed search, a null interests result or an exception gives an empty
     * list, or the rows built before the exception.
     */
    public static List<CommentInfoBean> getComments(String videoName, List<String> lsDirector, List<String> lsActors, Integer year, int page, int pageSize) {
        List<CommentInfoBean> lst = new ArrayList<>();
        try {
            commentLock.lock();
            DouBanSdk.DouBanSearch search = new DouBanSdk.DouBanSearch(videoName, lsDirector, lsActors, year);
            // The search must succeed first, because the interests query needs the id and type it
            // found.
            if (search.search()) {
                String douBanId = search.getDouBanId();
                int type = search.getType();

                DouBanSdk.DouBanInterests douBanInterests = new DouBanSdk.DouBanInterests(douBanId, type);
                // The caller's page and pageSize go straight through; VideoCommentAdapter asks for
                // page 0 with 20 rows.
                List<DouBanSdk.Interest> interests = douBanInterests.interests("hot", page, pageSize);
                if (interests != null) {
                    for (DouBanSdk.Interest interest : interests) {
                        CommentInfoBean commentInfoBean = new CommentInfoBean(
                                interest.getName(),
                                interest.getValue(),
                                interest.getCreate_time(),
                                interest.getComment(),
                                interest.getVote_count(),
                                interest.getAvatar());
                        lst.add(commentInfoBean);
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is logged and reported here and not rethrown, so callers only ever see
            // the list.
            LogUtil.e(ex);
            MobclickAgent.reportError(UtilBase.getAppContext(),ex);
        } finally {
            commentLock.unlock();
        }
        return lst;
    }
}
