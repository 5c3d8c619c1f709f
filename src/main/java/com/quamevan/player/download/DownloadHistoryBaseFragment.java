/*
 * Supplies shared helpers for download history screens: rebuilding playback input for a downloaded
 * item from the film database, opening the CLink device picker for that item, copying a path to
 * the clipboard and opening the folder that holds a file. Each helper reports failure to the user
 * with a snackbar or toast instead of returning an error.
 */
package com.quamevan.player.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app_clink.comm.CLinkUtils;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.paly.ControlInputData;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.List;

public class DownloadHistoryBaseFragment extends BaseFragment
{
    /**
     * Uses the first film row and the first stage row (or null when there is none), then points
     * the play URL at the local file. Returns null when the film is not found.
     */
    public ControlInputData ShowInfo2InputData(DownloadDatasBase.TaskShowUIInfo info) {
        ControlInputData obj = null;
        List<FilmMain> mainList = FilmDBUtil.getFilm(getContext(), info.mFilmAutoId);
        List<FilmStage> stageList = FilmDBUtil.getFilmStage(getContext(), info.mStageId, info.mFilmAutoId, null, null);
        if (mainList != null && mainList.size() > 0) {
            FilmStage cstage = null;
            if (stageList != null && stageList.size() > 0)
                cstage = stageList.get(0);
            obj = new ControlInputData(mainList.get(0), cstage);
            obj.setPlayUrl(info.mLocalUrl);
        }

        return obj;
    }

    /**
     * Acts only on single downloaded items. When the film has no sources, the user is told the
     * video is offline. isCanClink returns 0 when casting is allowed, and any other value is
     * turned into an error text shown for 3.
     */
    public void onShowClinkDevices(DownloadDatasBase.TaskShowUIInfoBase info) {
        {
            if (info != null && info instanceof DownloadDatasBase.TaskShowUIInfo)
            {
                int cnt = FilmDBUtil.getFilmSourceCount(getContext(), info.mFilmId);
                if (cnt <= 0) {
                    SnackbarUtil.SnackBarShow(getView(), R.string.download_video_offline);
                    return;
                }
                ControlInputData obj = ShowInfo2InputData((DownloadDatasBase.TaskShowUIInfo)info);
                if (obj != null) {
                    int bCanClink = CLinkUtils.isCanClink(obj.isIsBTSource(), obj.getSource(), obj.getPlayUrl());
                    if (bCanClink == 0) {
                        DevicesFragment f = new DevicesFragment();
                        f.setPostMsgType(1603);
                        f.setInputData(obj);
                        f.showAllowingStateLoss(getChildFragmentManager(), "CLink_Devices");
                    }
                    else
                    {
                        int nResId = CLinkUtils.getCanLinkErrTextRes(bCanClink);
                        String strMsg = TextUtil.getString(nResId);
                        SnackbarUtil.showLongSnackBar(getView(), strMsg, 3);
                    }
                }
            }
        }

        return;
    }

    /**
     * The success toast is shown only after the clip was actually placed on the clipboard. Null or
     * empty input, or a missing clipboard service, gives the failure toast.
     */
    public void copyString2Clip(String url){
        boolean bOk = false;
        if ((url != null) && (url.length() > 0)) {
            ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
            {
                ClipData clip = ClipData.newPlainText("text", url);
                if (clip != null) {
                    clipboard.setPrimaryClip(clip);
                    bOk = true;
                }
            }

        }

        ToastUtils.show(bOk ? R.string.copy_path_successed : R.string.copy_path_failed);
    }

    /**
     * When the path is not a directory, its parent is opened instead. A null or empty result gives
     * the failure toast.
     */
    public void openDirectory(String path)
    {
        boolean bOk = false;
        if ((path != null) && (path.length() > 0)) {
            if (!FileUtils.isDirecotry(path))
                path = FileUtils.getParentPath(path);

            if (path != null && path.length() > 0) {
                bOk = true;
                CacheSettingUtil.openFileLocation(getContext(), path);
            }
        }

        if (!bOk)
            ToastUtils.show(R.string.download_openfolder_failed);
    }
}
