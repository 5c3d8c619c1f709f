/*
 * Creates the fragment for each page of a pager tied to a TabLayout, choosing it by comparing the
 * tab's text with localized strings. The related-recommendation tab gets VideoPlayRelatedFragment
 * for film_relay_id, and the comment tab gets VideoCommentFragment with film_id under "filmId".
 * Any other or missing tab gets PlaceholderFragment, an empty-state page. The page count is the
 * tab count, so tabs must be added before the pager asks for pages.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;

public class RelatedAndCommentFPAdapter extends FragmentPagerAdapter {
    private String film_relay_id;
    private Long film_id;
    private TabLayout tabLayout;
    public RelatedAndCommentFPAdapter(FragmentManager fm,TabLayout tabLayout,String film_relay_id,Long film_id) {
        super(fm);
        this.tabLayout = tabLayout;
        this.film_relay_id = film_relay_id;
        this.film_id = film_id;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Pages are chosen by visible text, so a tab whose text is not exactly one of the two
        // strings gets the placeholder.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        String tag;
        if(tab!=null){
            if(tab.getText()!=null){
                tag = tab.getText().toString();
            }else{
                tag = "";
            }
            if(!TextUtil.isEmpty(tag)){
                if(tag.equals(TextUtil.getString(R.string.relate_recommend))){
                    //相关推荐
                    return VideoPlayRelatedFragment.newInstance(film_relay_id);
                }
                else if(tag.equals(TextUtil.getString(R.string.comment))){
                    //评论
                    Bundle bundle = new Bundle();
                    bundle.putLong("filmId",film_id);
                    VideoCommentFragment commentFragment = new VideoCommentFragment();
                    commentFragment.setArguments(bundle);
                    return commentFragment;

                }
            }
        }
        // getItem is called to instantiate the fragment for the given page.
        // Return a PlaceholderFragment (defined as a static inner class below).
        return PlaceholderFragment.newPlaceholderFragmentInstance(position);
    }

    @Override
    public int getCount() {
        // FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem may not
        // run again for a position, and renaming a tab later does not swap its page.
        return tabLayout.getTabCount();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        RecyclerView recyv_comment;
        RelativeLayout view_no_dota;
        TextView tv_no_data;

        /**
         * The position is not used, so every placeholder is the same.
         */
        public static PlaceholderFragment newPlaceholderFragmentInstance(int position) {
            return new PlaceholderFragment();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_video_comment, container, false);
            recyv_comment = (RecyclerView) rootView.findViewById(R.id.recyv_comment);
            view_no_dota = (RelativeLayout) rootView.findViewById(R.id.view_no_dota);
            tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);
            // Builds the empty-state message by formatting no_data_comment with the data string.
            String nodata = String.format(TextUtil.getString(R.string.no_data_comment),TextUtil.getString(R.string.data));
            tv_no_data.setText(nodata);

            // Only the empty-state view is shown; the list is never filled.
            recyv_comment.setVisibility(View.GONE);
            view_no_dota.setVisibility(View.VISIBLE);
            return rootView;
        }
    }

}
