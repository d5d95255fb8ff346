package com.sysavio.cms.title.search.entities;

/** The kind of site whose titles a site title search looks at. */
public enum SiteType {
    DISTRIBUTION_SITE, TRACKING_SITE
}
