/*
 * Forwards id and layout name lookups unchanged to ResourceUtils, for callers in this package such
 * as NavBar.
 */
package com.quaralia.frame.core.controls;

import com.quaralia.frame.utils.resource.ResourceUtils;

public class ResourceIds {
    public static int getId(String idName) {
        return ResourceUtils.getId(idName);
    }

    public static int getLayoutId(String layoutName) {
        return ResourceUtils.getLayoutId(layoutName);
    }
}
