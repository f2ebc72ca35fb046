/*
 * Serializable record of one organisation unit; every field is a string that starts empty, so
 * flags and order numbers are kept as text.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An organisation unit of the directory (MOA_OU).
 */
public class MOAOUModel implements Serializable {
    public String OUGuid = "";
    public String OUName = "";
    public String ParentOUGuid = "";
    public String HasChildOu = "";
    public String HasChildUser = "";
    public String OrderNum = "";
    public String NamePYShou = "";
    public String Mark = "";
}
