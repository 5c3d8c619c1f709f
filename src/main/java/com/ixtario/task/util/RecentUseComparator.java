package com.ixtario.task.util;

import android.app.usage.UsageStats;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.Comparator;

/**
 * Orders UsageStats by last use time, newest first: 2000 sorts before 1000, and equal times
 * compare as 0.
 */
public class RecentUseComparator implements Comparator<UsageStats> {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int compare(UsageStats lhs, UsageStats rhs) {
        long tmp = rhs.getLastTimeUsed();
        long tmpLHS = lhs.getLastTimeUsed();
        if (tmp < tmpLHS) {
            return -1;
        }
        return tmp == tmpLHS ? 0 : 1;
    }
}
