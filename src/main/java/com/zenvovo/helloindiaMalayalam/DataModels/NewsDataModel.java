/*
 * Holds one news item's title, image address and full text, set by the constructor and read
 * through three getters.
 */
package com.zenvovo.helloindiaMalayalam.DataModels;

public class NewsDataModel {
    String newstitle;
    String imgurl;
    String fulldesc;

    public NewsDataModel(String title, String iu, String desc) {
        this.newstitle=title;
        this.imgurl=iu;
        this.fulldesc=desc;
    }

    public String getNewstitle() {
        return newstitle;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getFulldesc() {
        return fulldesc;
    }
}
