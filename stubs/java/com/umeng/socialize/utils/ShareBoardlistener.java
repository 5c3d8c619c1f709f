// Stand-in for the Umeng share board listener (com.umeng.socialize.utils.ShareBoardlistener): told
// which platform was chosen on the board.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
