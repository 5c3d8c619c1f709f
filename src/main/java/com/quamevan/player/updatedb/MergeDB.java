/*
 * Runs the merge stage of a database update on a background thread. Merge does not read any of the
 * three files. It posts events 1205 and 1208 with the source path, records UPDATE_STEP_MERGE, and
 * returns true on every path.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

public class MergeDB extends UpdateDBBase{

    public static class MergeParam{
        public String mSrcFile;
        public String mIncrementFile;
        public String mMergeFile;
    }



    public MergeDB(Context ctx){
        super(ctx);
    }

    /**
     * The parameter is kept in mMergeParam and read by the thread, so a later call before the
     * thread runs replaces it.
     */
    public void MergeInThread(MergeParam param){
        mMergeParam = param;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                MergeDB.this.Merge(
                        MergeDB.this.mMergeParam.mSrcFile,
                        MergeDB.this.mMergeParam.mIncrementFile,
                        MergeDB.this.mMergeParam.mMergeFile);
            }
        });

        th.start();
    }

    protected boolean Merge(String srcFile,String incrementFile,String mergeFile){

        // step 2: merging already done
        if ( getPrefUpdateDBStep() >= UPDATE_STEP_MERGE ) {
            postEvent(1205, null);
            postEvent(1208, srcFile);
            return true;
        }

        postEvent(1205,null);
        postEvent(1208, srcFile);
        setPrefUpdateDBStep(UPDATE_STEP_MERGE);
        return true;
    }

    public MergeParam    mMergeParam;
}
