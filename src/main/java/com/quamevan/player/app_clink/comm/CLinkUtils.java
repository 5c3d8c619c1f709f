/*
 * Decides whether a video address can be cast to a renderer and turns the result code into a
 * string resource for display. Both isCanClink overloads return a Constant.CanCLinkState code.
 * getCanLinkErrTextRes maps a nonzero code to its message. isLocalUrl is the existence check used
 * for local addresses.
 */
package com.quamevan.player.app_clink.comm;

import com.quamevan.player.app_clink.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.VideoUtil;

/**
* @ClassName: CLinkUtils
* @Description: 投屏工具类
*/
public class CLinkUtils {
    /**
    * 播放地址是否能投屏
    * @param localFlag 是否是本地地址
    * @param source 视频来源
    * @param url 视频播放地址
    * @return
    */
    public static int isCanClink(int  localFlag, String source, String url) {
        // Only 1 counts as local; 0, 2 or any other value takes the remote path.
        return isCanClink(localFlag==1, source, url);
    }
    
    /**
    * 播放地址是否能投屏
    * @param isLocal 是否是本地地址
    * @param source 视频来源
    * @param url 视频播放地址
    * @return
    */
    public static int isCanClink(boolean isLocal, String source, String url) {
        //地址为空，返回地址错误
        if (url == null)
            return Constant.CanCLinkState.CANLINK_ADDR_ERROR;
    
        int canClinkState = Constant.CanCLinkState.CANLINK_NOERROR;
    
        // The source check runs before any URL check, so both sources get the same
        // NONSUPPORT_BILIBILI code. source must be non-null because equals is called on it.
        if (source.equals(VideoUtil.SOURCE_BILIBILI)
                || source.equals(VideoUtil.SOURCE_YOUKU)) {
            canClinkState = Constant.CanCLinkState.CANLINK_NONSUPPORT_BILIBILI;
        }else {
            if (isLocal) {
                // A local address is castable only if the file exists; otherwise it is reported as
                // not yet downloaded.
                canClinkState = isLocalUrl(url) ? Constant.CanCLinkState.CANLINK_NOERROR : Constant.CanCLinkState.CANLINK_BT_NOTDOWNLOAD;
            }else {
                //不支持concat
                if (FileUtils.getExtName(url).equalsIgnoreCase("concat")) {
                    canClinkState = Constant.CanCLinkState.CANLINK_NONSUPPORT_CONCAT;
                }
            }
        }
        return canClinkState;
    }

    /**
    * 投屏错误代码获取文本说明
    * @param err
    * @return
    */
    public static int getCanLinkErrTextRes(int err){
        int errTextRes = R.string.canclink_unknow;
        int[] errs = {R.string.canclink_addr_error,
                        R.string.canclink_bt_notdownload,
                        R.string.canclink_nonsupport_bilibili,
                        R.string.canclink_nonsupport_concat
                    };
        // Codes 1 to 4 index errs at code minus one, e.g. CANLINK_NONSUPPORT_CONCAT (4) gives idx
        // 3, canclink_nonsupport_concat. Codes 0, 99 and above, or 5 to 98 (past the array), keep
        // canclink_unknow.
        if (err>Constant.CanCLinkState.CANLINK_NOERROR && err<Constant.CanCLinkState.CANLINK_UNKNOW){
            int idx = err-1;
            if (idx>=0 && idx<errs.length){
                errTextRes=errs[idx];
            }
        }
        return errTextRes;
    }
    
    /**
    * 是否是本地地址
    * @param playUrl
    * @return
    */
    public static boolean isLocalUrl(String playUrl){
        // An empty string is rejected before the file system is touched.
        return (playUrl != null && playUrl.length()>0 && FileFunction.fileIsExists(playUrl));
    }
    
}
