package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A step a to-do can be sent on to, with its default and allowed handlers.
 */
public class MOATargetActivityInfoModel implements Serializable {
    public String ActivityGuid = "";
    public String ActivityName = "";
    public String Is_TargetTransactor_Editable = "";
    public String TransactorAllowMaxCount = "";
    public String Is_ShowSelectUser = "";
    public MOATransactorModel DefaultTransactorList;
    public MOATransactorModel TransactorFilterList;
}
