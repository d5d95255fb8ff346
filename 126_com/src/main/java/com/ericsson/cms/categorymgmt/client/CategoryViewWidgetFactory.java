/*
 * Hands the lazy-view factory base class a LazyCategoryView that carries the given info map.
 */
package com.ericsson.cms.categorymgmt.client;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

import java.util.Map;

/**
 * This class construct the CategoryView widget.
 * 
 */
public class CategoryViewWidgetFactory extends LazyViewWidgetFactory
{

	public CategoryViewWidgetFactory(Map<String, String> info)
    {
        super(new LazyCategoryView(info));
    }

}
