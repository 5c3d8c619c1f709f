/*
 * Binds download tasks' UI info into list rows through holders that share one selection list.
 * Every holder's constructor finds the name, info and check box views and then calls init. Each
 * subclass overrides init to run the base binding first and then fill the info line its own way:
 * progress and state for a transfer, file size for a finished file, episode count for a group.
 * Reads and writes of the shared list of selected row positions are guarded by the context's
 * monitor.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;

import java.util.ArrayList;

/**
 * Rows of the download lists: a downloading row (name, progress, state), a downloaded file and a
 * downloaded series (a film's episodes); each row's check box selects it (mSelectedIndexList).
 */
public abstract class DownloadHistoryBaseAdapter extends BaseAdapter {
    /**
     * Also the lock object for every read and write of mSelectedIndexList in the holders.
     */
    protected Context context;
    protected DownloadDatasProvider mDatas;
    /**
     * Holds row positions, not task identities, so an entry refers to whatever row sits at that
     * index when it is read.
     */
    protected ArrayList<Integer> mSelectedIndexList = new ArrayList<>();

    public abstract class ViewdownloadHolder {
        protected TextView mName;
        protected TextView mInfo;
        protected CheckBox mCheck;

        /**
         * init runs from this constructor, so a subclass override runs before the subclass
         * constructor body; ViewDownloadingHolder therefore assigns mProgress inside init, not in
         * its constructor.
         */
        public ViewdownloadHolder(View view, int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            mName = view.findViewById(R.id.txt_download_name);
            mInfo = view.findViewById(R.id.txt_download_info);
            mCheck = view.findViewById(R.id.chk_download_select);
            init(view, position, data);
        }

        /**
         * position is final because the click listener below captures it.
         */
        public void init(View view, final int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            synchronized (context) {
                // Restores the check state from the list, so a recycled row view shows this row's
                // selection and not its previous row's.
                mCheck.setChecked(mSelectedIndexList.contains(position));
            }
            mCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (context) {
                        // Removing via Integer.valueOf removes by value; remove(int) would drop
                        // the element at that index. Re-adding only when checked keeps each
                        // position in the list at most once.
                        mSelectedIndexList.remove(Integer.valueOf(position));
                        if (mCheck.isChecked()) {
                            mSelectedIndexList.add(position);
                        }
                    }
                }
            });
            // Plain name; subclasses with a stage name overwrite it after this call returns.
            mName.setText(data.mName);
        }

        public void invalidate() {
        }
    }

    public class ViewDownloadingHolder extends ViewdownloadHolder {
        private ProgressBar mProgress;

        public ViewDownloadingHolder(View view, int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            super(view, position, data);
        }

        @Override
        public void init(View view, int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            super.init(view, position, data);
            // Precondition: a downloading row's data must be a TaskShowUIInfo, or this cast
            // throws.
            DownloadDatasBase.TaskShowUIInfo info = (DownloadDatasBase.TaskShowUIInfo) data;
            if (info.mFilm_stage_name != null) {
                mName.setText(info.mName + " " + info.mFilm_stage_name);
            }
            mProgress = view.findViewById(R.id.progress_download);
            mProgress.setProgress(info.mStatus.mPercent);
            int state = info.mStatus.mTaskStatus;
            // mTaskStatus 1 shows percent and speed, e.g. "42%  " plus the formatted speed and
            // "/s"; 0 waiting, 3 failed, 2 done, and any other value falls through to the paused
            // text.
            String text = state == 1 ? info.mStatus.mPercent + "%  " + TextUtil.formatSize(info.mStatus.mDownloadSpeed) + "/s"
                    : context.getString(state == 0 ? R.string.download_state_waiting
                    : state == 3 ? R.string.download_state_failed : state == 2 ? R.string.download_state_done : R.string.download_state_paused);
            mInfo.setText(text);
        }
    }

    public class ViewDownloadedHolder extends ViewdownloadHolder {
        public ViewDownloadedHolder(View view, int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            super(view, position, data);
        }

        @Override
        public void init(View view, int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            super.init(view, position, data);
            DownloadDatasBase.TaskShowUIInfo info = (DownloadDatasBase.TaskShowUIInfo) data;
            if (info.mFilm_stage_name != null) {
                mName.setText(info.mName + " " + info.mFilm_stage_name);
            }
            // A finished file's info line is its formatted total size rather than a progress.
            mInfo.setText(TextUtil.formatSize(info.mStatus.mFileSize));
        }
    }

    public class ViewDownloadedGroupHolder extends ViewdownloadHolder {
        public ViewDownloadedGroupHolder(View view, int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            super(view, position, data);
        }

        @Override
        public void init(View view, int position, DownloadDatasBase.TaskShowUIInfoBase data) {
            super.init(view, position, data);
            DownloadDatasBase.TaskShowUIGroup group = (DownloadDatasBase.TaskShowUIGroup) data;
            // The group count string is filled with the number of episodes the group holds.
            mInfo.setText(context.getString(R.string.download_group_count, group.getCount()));
        }
    }
}
