package com.quaralia.mobileoa.actys;

import com.quaralia.webloader.BaseWebLoader;

/**
 * Previews an attachment: the preview server's page for it (PAGE_URL).
 */
public class MOAFilePreActivity extends BaseWebLoader {
}
