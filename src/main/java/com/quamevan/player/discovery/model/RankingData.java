/*
 * Plain data holder for one ranking board. It holds a title, a numeric type, an image URL, a
 * caption and its list of RankingFilm entries, plus a name, a local drawable id and a placeholder
 * id. RankingGroup fills in the type, caption, name and local image for its three boards.
 */
package com.quamevan.player.discovery.model;

import java.util.List;

public class RankingData {
    public String title;
    /**
     * RankingGroup uses 0, 1 and 2 for its day, week and month boards.
     */
    public int top_type;
    public String top_image_url;
    public String caption;
    public List<RankingFilm> data_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop_type() {
        return top_type;
    }

    public void setTop_type(int top_type) {
        this.top_type = top_type;
    }

    public String getTop_image_url() {
        return top_image_url;
    }

    public void setTop_image_url(String top_image_url) {
        this.top_image_url = top_image_url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }


    public String name;
    public Integer localImage;
    public Integer placeHolder;

    public List<RankingFilm> getData_list() {
        return data_list;
    }

    public void setData_list(List<RankingFilm> data_list) {
        this.data_list = data_list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unboxes the Integer field to an int, so localImage must be set before this is read.
     */
    public int getLocalImage() {
        return localImage;
    }

    public void setLocalImage(int localImage) {
        this.localImage = localImage;
    }

    public Integer getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(Integer placeHolder) {
        this.placeHolder = placeHolder;
    }
}
