/*
 * Holds one general message post: the poster's display-picture URL, name and short description,
 * plus the text, the image, video and GIF URLs and the message type. id, datetime, liked and
 * likescount are public and get set after construction.
 */
package com.zenvovo.helloindiaMalayalam.DataModels;

import java.util.Date;

public class MessageDataModel {
    public String id;
    String dpurl;
    String username;
    String ushortdesc;
    String txtmsg;
    String imgurl;
    String vdourl;
    String gifurl;
    String msgtype;
    public Date datetime;
    public boolean liked;
    public int likescount;

    /**
     * Sets only the eight content fields; id and datetime stay null, liked stays false and
     * likescount stays 0 until they are assigned.
     */
    public MessageDataModel(String dp, String un, String ush, String tm, String iu, String vu, String gifu, String mt) {
        this.dpurl=dp;
        this.username=un;
        this.ushortdesc=ush;
        this.txtmsg=tm;
        this.imgurl=iu;
        this.vdourl=vu;
        this.gifurl=gifu;
        this.msgtype=mt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDpurl() {
        return dpurl;
    }

    public void setDpurl(String dpurl) {
        this.dpurl = dpurl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUshortdesc() {
        return ushortdesc;
    }

    public void setUshortdesc(String ushortdesc) {
        this.ushortdesc = ushortdesc;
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

    public String getVdourl() {
        return vdourl;
    }

    public void setVdourl(String vdourl) {
        this.vdourl = vdourl;
    }

    public String getGifurl() {
        return gifurl;
    }

    public void setGifurl(String gifurl) {
        this.gifurl = gifurl;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }
}
