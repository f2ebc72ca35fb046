package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A favourite: FavType "1" a mail and "2" a news item, RelationGuid the guid of that item.
 */
public class MOAFavModel implements Serializable {
    public String FavName = "";
    public String FavType = "";
    public String RelationGuid = "";
    public String CollectDate = "";
}
