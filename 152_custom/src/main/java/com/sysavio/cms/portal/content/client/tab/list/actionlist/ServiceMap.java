package com.sysavio.cms.portal.content.client.tab.list.actionlist;

import java.util.HashMap;

/**
 * The services of an action box by their class names (the values of the box's entries).
 */
public class ServiceMap extends HashMap<String, Class<?>>
{
    private static final long serialVersionUID = 1L;
}
