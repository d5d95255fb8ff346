package com.sysavio.cms.portal.ui.title.client.model.title;

/**
 * The tracking status of a tracking site title as the screens show it; each constant has the name
 * of the sites' TrackingStatus it stands for.
 */
public enum UITrackingStatus {
    TARGETED, DEPLOYMENT_IN_PROGRESS, DEPLOYMENT_FAILED, DEPLOYED, NOT_DEPLOYED
}
