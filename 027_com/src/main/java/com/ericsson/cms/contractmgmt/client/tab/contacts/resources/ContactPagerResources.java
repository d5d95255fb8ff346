package com.ericsson.cms.contractmgmt.client.tab.contacts.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.SimplePager;

/**
 * Custom images for the buttons of the contact pager.
 */
public interface ContactPagerResources extends SimplePager.Resources
{

    /**
     * An image indicating an active double left arrow (first page)
     */
    @ClientBundle.Source("pagination-double-left-arrow.png")
    public ImageResource simplePagerFirstPage();

    /**
     * An image indicating an inactive double left arrow (first page)
     */
    @ImageResource.ImageOptions(flipRtl = true)
    @ClientBundle.Source("pagination-double-left-arrow-disabled.png")
    public ImageResource simplePagerFirstPageDisabled();

    /**
     * An image indicating an active double right arrow (last page)
     */
    @ImageResource.ImageOptions(flipRtl = true)
    @ClientBundle.Source("pagination-double-right-arrow.png")
    public ImageResource simplePagerLastPage();

    /**
     * An image indicating an inactive double right arrow (last page)
     */
    @ImageResource.ImageOptions(flipRtl = true)
    @ClientBundle.Source("pagination-double-right-arrow-disabled.png")
    public ImageResource simplePagerLastPageDisabled();

    /**
     * An image indicating an active next arrow (right arrow)
     */
    @ImageResource.ImageOptions(flipRtl = true)
    @ClientBundle.Source("pagination-right-arrow.png")
    public ImageResource simplePagerNextPage();

    /**
     * An image indicating an inactive next arrow (right arrow)
     */
    @ImageResource.ImageOptions(flipRtl = true)
    @ClientBundle.Source("pagination-right-arrow-disabled.png")
    public ImageResource simplePagerNextPageDisabled();

    /**
     * An image indicating an active back arrow (left arrow)
     */
    @ImageResource.ImageOptions(flipRtl = true)
    @ClientBundle.Source("pagination-left-arrow.png")
    public ImageResource simplePagerPreviousPage();

    /**
     * An image indicating an inactive back arrow (left arrow)
     */
    @ImageResource.ImageOptions(flipRtl = true)
    @ClientBundle.Source("pagination-left-arrow-disabled.png")
    public ImageResource simplePagerPreviousPageDisabled();

  }
