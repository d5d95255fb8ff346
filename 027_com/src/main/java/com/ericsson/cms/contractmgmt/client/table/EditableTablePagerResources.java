package com.ericsson.cms.contractmgmt.client.table;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.SimplePager;

/**
 * Replaces the SimplePager arrow images with local files. flipRtl mirrors an image in
 * right-to-left locales, and every arrow uses this option.
 */
public interface EditableTablePagerResources extends SimplePager.Resources {
    /**
     * The image used for the "first page" arrow.
     */
    @Source("pagination-double-left-arrow.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerFirstPage();

    /**
     * The image used for the "first page" arrow when it is disabled.
     */
    @Source("pagination-double-left-arrow-disabled.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerFirstPageDisabled();

    /**
     * The image used for the "last page" arrow.
     */
    @Source("pagination-double-right-arrow.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerLastPage();

    /**
     * The image used for the "last page" arrow when it is disabled.
     */
    @Source("pagination-double-right-arrow-disabled.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerLastPageDisabled();

    /**
     * The image used for the "next page" arrow.
     */
    @Source("pagination-right-arrow.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerNextPage();

    /**
     * The image used for the "next page" arrow when it is disabled.
     */
    @Source("pagination-right-arrow-disabled.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerNextPageDisabled();

    /**
     * The image used for the "previous page" arrow.
     */
    @Source("pagination-left-arrow.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerPreviousPage();

    /**
     * The image used for the "previous page" arrow when it is disabled.
     */
    @Source("pagination-left-arrow-disabled.png")
    @ImageResource.ImageOptions(flipRtl = true)
    ImageResource simplePagerPreviousPageDisabled();
}
