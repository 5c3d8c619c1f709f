/*
 * Holds one film result for display as a mutable bean. The name is given at construction and every
 * other field is set afterwards. Fields start from fixed defaults: -1 for channelId and
 * nStageIndex, and empty strings or null elsewhere, so readers must handle both kinds of unset
 * value. Two separate stage indexes are kept, one exposed as StageIndex and one as PlayStageIndex.
 */
package com.altevia.player.db.film;

public class ReqResultItem {
    private String filmName = "";
    private String filmId = "";
    /**
     * -1 marks a channel that has not been set, but setChannelId also accepts null.
     */
    private Long channelId = -1L;

    private Long nStageIndex = -1L;
    private String nStageIndexName = "";
    private String imgUrl = null;
    private String region = null;
    private Boolean isUpdate = false;
    /**
     * Starts null, unlike nStageIndex, which starts at -1.
     */
    private Long pStageIndex = null;
    private String source = "";

    public ReqResultItem(String filmName){
        super();
        this.filmName = filmName;
    }

    public String getFilmName() {
        return filmName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source){this.source=source;}

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Boolean getUpdate() {
        return isUpdate;
    }

    public void setUpdate(Boolean update) {
        isUpdate = update;
    }

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }


    public Long getStageIndex() {
        return nStageIndex;
    }
    /**
     * Always prepends the fixed label, so with the default empty name the result is the label
     * alone; after setnStageIndexName("12") it returns "已更新至12".
     */
    public String getnStageIndexName(){
        return "已更新至"+ nStageIndexName;
    }
    public void setnStageIndexName(String nStageIndexName){
        this.nStageIndexName = nStageIndexName;
    }
    public void setStageIndex(Long sIndex){
        this.nStageIndex = sIndex;
    }

    public Long getPlayStageIndex() {
        return pStageIndex;
    }
    public void setPlayStageIndex(Long sIndex){
        this.pStageIndex = sIndex;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }
}
