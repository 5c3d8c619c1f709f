/*
 * Data-binding adapters for the search screen: one swaps the search result fragment into a
 * container, and the other turns a play count into a short label.
 */
package com.welnolio.yilan.databinding;

import android.databinding.BindingAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class SearchBindingAdapter {

    /**
     * Runs only when both attributes are bound. An already added fragment, or a missing or
     * destroyed manager, skips the transaction, since adding the same fragment twice throws.
     * commitAllowingStateLoss lets the swap happen even after state is saved.
     */
    @BindingAdapter(value={ "fgContent","fgManager"},requireAll=true )
    public static void setSearchFragments(final ViewGroup container, final
    Fragment fragment,FragmentManager fragmentManager) {
         if (fragment==null||fragment.isAdded())return;
        if (fragmentManager==null||fragmentManager.isDestroyed())return;
        fragmentManager.beginTransaction().replace(container.getId(),fragment
                ,"SEARCH_CONTENT_FRAGMENT").commitAllowingStateLoss();
    }

    /**
     * Counts below 10000 are shown as they are, larger ones in units of 万 or 亿 with two truncated
     * decimals. Example: 123456 gives 12.34万, 250000000 gives 2.50亿, and negatives show 0.
     */
    @BindingAdapter( value={"playCount" })
    public static void setSearchVideoPlayCount(final TextView playCountTV, final Long
            playCount) {
        String count="";
        if (playCount<0){
            count="0";
        }else  if (playCount<10000){
            count= String.valueOf(playCount);
        }else  if (playCount<100000000){
            count=String.format(Locale.getDefault(),"%d.%02d万",playCount/10000,
                    playCount%10000/100);
        }else  if (playCount>=100000000){
            count=String.format(Locale.getDefault(),"%d.%02d亿",playCount/100000000,
                    playCount%100000000/1000000);
        }
        playCountTV.setText("已播放 "+count+" 次");
    }

}
