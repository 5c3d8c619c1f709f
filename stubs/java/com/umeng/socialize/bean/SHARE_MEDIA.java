// Stand-in for the Umeng share platforms (com.umeng.socialize.bean.SHARE_MEDIA): the ones the app
// offers on its share board.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
