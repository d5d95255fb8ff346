package com.sysavio.neptune.widgettoolkit.client.event;

/**
 * Where a component posts the events it raises for the other components of the portal.
 */
public interface EventSink {
}
