/*
 * Tells apart two CIS notification kinds: a plain notification and a deregistration.
 */
package com.ericsson.cms.sites.core.entities;

public enum CISNotificationType
{
    CIS_NOTIFICATION,
    CIS_DEREGISTRATION_NOTIFICATION
}
