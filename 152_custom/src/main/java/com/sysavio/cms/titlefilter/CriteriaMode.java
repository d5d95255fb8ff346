package com.sysavio.cms.titlefilter;

/** Which titles a search criteria applies to: master titles, site titles, series or episodes. */
public enum CriteriaMode {
    MASTER, SITE, SERIES, EPISODE
}
