package com.sysavio.neptune.widgettoolkit.client.application;

/**
 * Marker of a client-side service a component offers to the other components of the portal
 * (see {@link com.sysavio.neptune.widgettoolkit.client.component.Component#listServices}).
 */
public interface Service {
}
