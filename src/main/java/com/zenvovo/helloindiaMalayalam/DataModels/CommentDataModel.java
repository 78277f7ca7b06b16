/*
 * Holds the fields of one post that the comments screen needs: author, text, media URLs, message
 * type and post id. The video adapter builds one with NA for the image and GIF URLs and stores it
 * in Globals.cmtdata before it starts UserComments.
 */
package com.zenvovo.helloindiaMalayalam.DataModels;

public class CommentDataModel {
    String username;
    String txtmsg;
    String imgurl;
    String vdourl;
    String gifurl;
    String msgtype;
    String id;
    /**
     * Arguments map in order to username, txtmsg, imgurl, vdourl, gifurl, msgtype and id.
     */
    public CommentDataModel(String un, String tm, String iu, String vu, String gifu, String mt, String postid) {
        this.username=un;
        this.txtmsg=tm;
        this.imgurl=iu;
        this.vdourl=vu;
        this.gifurl=gifu;
        this.msgtype=mt;
        this.id=postid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
