/*
 * Holds one image post for a list: caption, image URL, type, post time, id and like state. liked,
 * likescount, datetime, id, Gifurl and Username are public, so callers can read and change them
 * directly as well as through the getters and setters.
 */
package com.zenvovo.helloindiaMalayalam.DataModels;

import java.util.Date;

public class ImagesDataModel {
    String txtmsg;
    String imgurl;
    public String Gifurl;
    public boolean liked;
    public int likescount;
    public String id;
    public String Username;
    public String getGifurl() {
        return Gifurl;
    }

    public void setGifurl(String gifurl) {
        Gifurl = gifurl;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    String msgtype;
    public Date datetime;
    /**
     * Gifurl and Username are not constructor arguments, so they stay null until setGifurl or
     * setUsername is called; count becomes likescount.
     */
    public ImagesDataModel(String txtmsg, String imgurl, String msgtype, Date datetime, String id, boolean liked, int count) {
        this.txtmsg=txtmsg;
        this.imgurl=imgurl;
        this.msgtype=msgtype;
        this.datetime=datetime;
        this.id=id;
        this.liked=liked;
        likescount=count;
    }

    public String getTxtmsg() {
        return txtmsg;
    }

    public void setTxtmsg(String txtmsg) {
        this.txtmsg = txtmsg;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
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
}
