package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A person of a personal address group.
 */
public class MOAMyAddressBookModel implements Serializable {
    public String ObjectGuid = "";
    public String ObjectName = "";
}
