package com.ericsson.cms.sites.core.entities;

/**
 * Enumerator of the statuses after/while deploying a title to a leaf site.
 */
public enum TrackingStatus {
    
    /**
     * Title is targeted for deployment but not currently being deployed and has
     * not been previously deployed.
     */
    TARGETED,

    /**
     * Deployment of the title to this site is in progress.
     */
    DEPLOYMENT_IN_PROGRESS,

    /**
     * All errors and exceptions that does not allow the deployment to be
     * accomplished.
     */
    DEPLOYMENT_FAILED,

    /**
     * The title has been deployed successfully to this site.
     */
    DEPLOYED,

    /** The title has not been deployed to this site. */
    NOT_DEPLOYED;
}
