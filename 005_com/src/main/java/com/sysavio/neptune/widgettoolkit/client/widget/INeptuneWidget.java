package com.sysavio.neptune.widgettoolkit.client.widget;

/**
 * Marks the widgets of the Neptune toolkit (and the screens' own widgets built like them).
 */
public interface INeptuneWidget {
}
