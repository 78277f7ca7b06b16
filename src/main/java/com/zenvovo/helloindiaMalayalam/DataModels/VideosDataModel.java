/*
 * Holds one video post as CustomVideoAdapter shows it: caption, video URL, type, post time, id and
 * like state. The adapter reads datetime, liked, likescount and id straight from the public
 * fields, and after a like request completes it flips liked and moves likescount by one.
 */
package com.zenvovo.helloindiaMalayalam.DataModels;

import java.util.Date;

public class VideosDataModel {
    String txtmsg;
    public String id;
    String vdourl;
    String msgtype;
    public Date datetime;
    public boolean liked;
    public int likescount;
    public String Username;

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getTxtmsg() {
        return txtmsg;
    }

    public void setTxtmsg(String txtmsg) {
        this.txtmsg = txtmsg;
    }

    public String getVdourl() {
        return vdourl;
    }

    public void setVdourl(String vdourl) {
        this.vdourl = vdourl;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikescount() {
        return likescount;
    }

    public void setLikescount(int likescount) {
        this.likescount = likescount;
    }

    /**
     * Username is not set here and stays null until setUsername is called; the adapter passes
     * getUsername() on to the comments screen. count becomes likescount.
     */
    public VideosDataModel(String txtmsg, String vdourl, String msgtype, Date datetime, String id, boolean liked, int count) {
        this.txtmsg=txtmsg;
        this.vdourl=vdourl;
        this.msgtype=msgtype;
        this.datetime=datetime;
        this.id=id;
        this.liked=liked;
        likescount=count;
    }
}
