/*
 * Serializable row of a category's news list; every field, read and attachment markers included,
 * is a string that starts empty.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A news item in a category's list.
 */
public class MOAWebInfoModel implements Serializable {
    public String InfoGuid = "";
    public String txtTitle = "";
    public String PostDate = "";
    public String PostUserName = "";
    public String IsRead = "";
    public String FeedBackCount = "";
    public String HasAttach = "";
}
