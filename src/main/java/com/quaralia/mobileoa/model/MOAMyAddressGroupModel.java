/*
 * Serializable holder of one personal address group's guid and name, both starting empty.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A personal address group.
 */
public class MOAMyAddressGroupModel implements Serializable {
    public String GroupGuid = "";
    public String GroupName = "";
}
