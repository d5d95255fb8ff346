package com.ericsson.cms.tools.ui.client;

import com.google.gwt.i18n.client.Constants;

/**
 * Constants are string values defined in the ToolsConstants.properties file.
 *
 */
public interface ToolsConstants extends Constants {
  /** The actual title of this portlet. */
  public String portletTitle();

  /** The name under which this portlet's components are exposed and displayed. */
  public String componentDisplayName();

}
