package com.ss.android.wenda.model;

/**
 * A Q&A user as the server sends it: author of an answer or a comment.
 */
public class User {
    public String user_id;
    public String uname;
    public String avatar_url;
    public String user_intro;
    public String user_schema;
    public boolean is_following;
}
