/*
 * Contract for objects that hand out a lazy view widget factory.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

public interface ViewCreator {
    public LazyViewWidgetFactory createViewWidgetFactory();
}
