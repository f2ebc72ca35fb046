package com.quaralia.webloader.model;

import java.io.Serializable;

/**
 * How a web page is shown: its address, title (titles joined by "," make a segment bar), the
 * nav-bar buttons, search bar, progress, and the page's own bridge class.
 */
public class EJSModel implements Serializable {
    public String pageUrl = "about:blank";
    public String pageTitle = "";
    public boolean showNavigation = true;
    public boolean showBackButton = true;
    public String nbRightText = "";
    public String nbRightImage = "";
    public boolean showSearchBar = false;
    public boolean showLoadProgress = true;
    public boolean autoHideLoading = true;
    /** Links open in the page; otherwise a link offers the browser or a download. */
    public boolean hrefEnable = true;
    /** "1" portrait, "0" landscape, else free. */
    public String orientation = "";
    public boolean isListenerNBBack = false;
    public String customAPIPath = "";
}
