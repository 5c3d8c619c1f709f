// Stand-in for the Umeng shared web link (com.umeng.socialize.media.UMWeb): the stand-in keeps the
// link, without which ShareAction.share fails; title, thumbnail and description go nowhere.
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
