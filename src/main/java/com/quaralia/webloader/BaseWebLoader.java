package com.quaralia.webloader;

/**
 * The web page screen that the app opens with PAGE_URL.
 */
public class BaseWebLoader extends BaseWebLoaders {
}
