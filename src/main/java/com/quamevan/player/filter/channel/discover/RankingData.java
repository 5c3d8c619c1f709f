/*
 * Holds one ranking list: its name, title, type code, header image URL, caption and the films it
 * ranks, exposed both as public fields and through getter and setter pairs.
 */
package com.quamevan.player.filter.channel.discover;

import java.util.List;

public class RankingData {

    public String name;
    public String title;
    public int top_type;
    public String top_image_url;
    public String caption;
    /**
     * Entries are RankingFilm objects. setData_list stores the list as given, and the field stays
     * null if it is never set.
     */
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
}
