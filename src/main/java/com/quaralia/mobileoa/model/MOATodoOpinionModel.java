package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A common or earlier opinion.
 */
public class MOATodoOpinionModel implements Serializable {
    public String OpinionGuid = "";
    public String OpinionText = "";
}
