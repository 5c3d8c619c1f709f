/*
 * Orders UsageStats by descending last-used time, so sorting with it puts the most recently used
 * entry first.
 */
package com.ixtario.task.util;

import android.app.usage.UsageStats;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.Comparator;

public class RecentUseComparator implements Comparator<UsageStats> {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int compare(UsageStats lhs, UsageStats rhs) {
        long rhsLastUsed = rhs.getLastTimeUsed();
        long lhsLastUsed = lhs.getLastTimeUsed();
        // For example, lhs at 200 and rhs at 100 gives -1, so lhs sorts first. Equal times give 0.
        if (rhsLastUsed < lhsLastUsed) {
            return -1;
        }
        return rhsLastUsed == lhsLastUsed ? 0 : 1;
    }
}
