/*
 * Holds app-wide static values: the server base URL and one shared comment model.
 */
package com.zenvovo.helloindiaMalayalam;

import com.zenvovo.helloindiaMalayalam.DataModels.CommentDataModel;

public class Globals {
    public static final String basepath="https://portal.example/collectionapp/";
    public static CommentDataModel cmtdata;
}
