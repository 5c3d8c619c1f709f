package com.quamevan.player.common;

import java.io.Serializable;
import java.util.List;

/**
 * The film whose comments are fetched: name, directors, actors and year.
 */
public class CommentVideoBean implements Serializable {
    public String videoName;
    public List<String> directors;
    public List<String> actors;
    public Integer year;
}
