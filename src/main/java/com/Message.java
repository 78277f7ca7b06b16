/*
 * A plain serializable record of one chat message, so that message lists can be written with
 * object streams.
 */
package com;

import java.io.Serializable;

@SuppressWarnings("all")
public class Message implements Serializable {
    public int mid;
    public String sender;
    public String receiver;
    public String group;
    public String message;
    public long datetime;

    public long attachmentlength;
    public Long attachmentid;
}
