package com.sysavio.cms.portal.ui.title.client.model.title;

/**
 * The distribution status of a site title as the screens show it; each constant has the name of
 * the sites' DistributionStatus it stands for.
 */
public enum UIDistributionStatus {
    TARGETED, READY_FOR_DISTRIBUTION, IN_PROGRESS, DISTRIBUTED, FAILED, WAITING_FOR_DEPENDENCY
}
