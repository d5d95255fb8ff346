/*
 * Abstract vertical container for a right-hand side that may hold several values; subclasses
 * return them as a list and validate them.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data;

import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public abstract class RHSValueWidget extends VerticalContainer {

	public abstract List<String> getValues();
	
	public abstract boolean validate();
}
