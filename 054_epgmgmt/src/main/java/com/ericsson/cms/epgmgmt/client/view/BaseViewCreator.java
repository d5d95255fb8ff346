/*
 * Base for the view creators: each call to createViewWidgetFactory builds a fresh view from the
 * subclass's getView and returns that view's lazy widget factory. All subclasses share one static
 * constants wrapper for their localized titles.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

public abstract class BaseViewCreator implements ViewCreator {
    protected static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    @Override
    public LazyViewWidgetFactory createViewWidgetFactory() {
        return getView().createLazyViewWidgetFactory();
    }

    protected abstract EPGLazyView getView();
}
