/*
 * Adapts a LazyProviderView built from the given info map into a widget factory that menu items
 * can use.
 */
package com.ericsson.cms.epgmgmt.client;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.Map;

public class ProviderViewWidgetFactory extends LazyViewWidgetFactory {
    
    /**
     * Constructor
     * 
     * @param info
     */
    public ProviderViewWidgetFactory(final Map<String, String> info){
        super(new LazyProviderView(info));
        
    }

}
