package com.quamevan.player.comment;

/**
 * Plain holder for one comment row; every field is a string, score and vote count included, passed
 * through unchanged from the source.
 */
public class CommentInfoBean {
    public String commentator;
    public String score;
    public String create_time;
    public String comment;
    public String vote_count;
    public String avatar_url;

    /***
     * 评论信息
     *
     * @param commentator         评论人
     * @param score               评论分数
     * @param create_time         评论时间
     * @param comment             评论内容
     * @param vote_count          支持数
     * @param avatar_url          头像
     */
    public CommentInfoBean(String commentator, String score, String create_time,
                           String comment, String vote_count, String avatar_url) {
        this.commentator = commentator;
        this.score = score;
        this.create_time = create_time;
        this.comment = comment;
        this.vote_count = vote_count;
        this.avatar_url = avatar_url;
    }
}
