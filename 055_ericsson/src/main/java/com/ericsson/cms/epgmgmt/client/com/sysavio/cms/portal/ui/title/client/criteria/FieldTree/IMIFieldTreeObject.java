/*
 * Adds to a field tree node a link to its parent node.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree;

public interface IMIFieldTreeObject extends IFieldTreeObject {
	public IFieldTreeObject getParent();
}
