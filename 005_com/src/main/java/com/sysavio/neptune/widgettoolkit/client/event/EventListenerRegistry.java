package com.sysavio.neptune.widgettoolkit.client.event;

/**
 * Where a component registers for the events other components of the portal raise.
 */
public interface EventListenerRegistry {
}
