package com.tortelix.ad.util.download;

import com.tortelix.ad.model.ADEntity;

import java.io.Serializable;

/**
 * One APK download of DownUtil; notifyID is its notification's id.
 */
public class DownloadTask implements Serializable {
    public int notifyID;
    private ADEntity adEntity;

    public ADEntity getAdEntity() {
        return adEntity;
    }

    public void setAdEntity(ADEntity adEntity) {
        this.adEntity = adEntity;
    }
}
