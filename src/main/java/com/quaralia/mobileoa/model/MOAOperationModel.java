package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An operation on a to-do (send on, return ...) and the steps it leads to.
 */
public class MOAOperationModel implements Serializable {
    public String OperationGuid = "";
    public String OperationName = "";
    public String Is_RequireOpinion = "";
    public String Is_ShowOperationPage = "";
    public String DefaultOpinion = "";
    public String IsSongPY = "";
    public String PYNeedUsers = "";
    public String OperationType = "";
    public java.util.List<MOATargetActivityInfoModel> TargetActivityList;
}
