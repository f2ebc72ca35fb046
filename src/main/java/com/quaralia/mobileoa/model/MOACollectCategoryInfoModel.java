/*
 * Every field starts as an empty string, so unset values read "", not null.
 */
package com.quaralia.mobileoa.model;

/**
 * A favourites folder.
 */
public class MOACollectCategoryInfoModel {
    public String CateGoryGuid = "";
    public String CateGoryName = "";
    public String CategoryDes = "";
    public String ParentCategoryGuid = "";
}
