/*
 * Tells a CIS notification apart from a CIS deregistration notification.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UICISNotificationType implements IsSerializable {
    CIS_NOTIFICATION, CIS_DEREGISTRATION_NOTIFICATION;
}
