package com.quamevan.player.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The film whose comments are fetched: name, directors, actors and year.
 */
public class CommentVideoBean implements Serializable {
    public String videoName;
    public List<String> directors;
    public List<String> actors;
    public Integer year;

    /** From the film DB's texts: names joined by "," or "/", the year's digits (else no year). */
    public CommentVideoBean(String videoName, String directors, String actors, String year) {
        this.videoName = videoName;
        this.directors = split(directors);
        this.actors = split(actors);
        this.year = year != null && year.matches("\\d+") ? Integer.valueOf(year) : null;
    }

    private static List<String> split(String names) {
        List<String> list = new ArrayList<>();
        if (names == null) return list;
        for (String name : names.split("[,/]")) {
            if (!name.trim().isEmpty()) list.add(name.trim());
        }
        return list;
    }
}
