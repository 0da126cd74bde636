/*
 * Value holder for one chat row: every field is set only in the constructor, and getters hand the
 * sender id, avatar, text, layout id and picture URL to the code that builds the list.
 */
package com.meldatro.doctor.andr.chat;

/**
 * One row of the chat list: who wrote it, what it says or shows, and the row layout to use.
 */
public class ChatMsgEntity {
    private Long user_Id;
    private String user_avatar;
    private String nickname;
    private String date;
    private String text;
    /**
     * Resource id of the row layout, stored exactly as passed, with no check.
     */
    private int layoutID;
    private String imageUrl;

    /**
     * Parameter names differ from the fields: avatar fills user_avatar and layoutId fills
     * layoutID, so argument order must match this signature.
     */
    public ChatMsgEntity(Long userId, String avatar, String nickname, String date, String text,
            int layoutId, String imageUrl) {
        this.user_Id = userId;
        this.user_avatar = avatar;
        this.nickname = nickname;
        this.date = date;
        this.text = text;
        this.layoutID = layoutId;
        this.imageUrl = imageUrl;
    }

    public Long getUser_Id() {
        return user_Id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getText() {
        return text;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
