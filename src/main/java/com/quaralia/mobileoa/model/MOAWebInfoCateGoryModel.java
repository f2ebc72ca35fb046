package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A news category; ParentCategoryGuid is empty at the top.
 */
public class MOAWebInfoCateGoryModel implements Serializable {
    public String CategoryGuid = "";
    public String CategoryName = "";
    public String ParentCategoryGuid = "";
    public String IsTongzhiGongGao = "";
}
