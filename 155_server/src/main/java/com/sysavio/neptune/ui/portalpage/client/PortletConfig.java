package com.sysavio.neptune.ui.portalpage.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A portlet the portal page shows: the component it belongs to, its name, display name and styles.
 */
public abstract class PortletConfig implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String componentDisplayName;
  private String name;
  private String displayName;
  private HashMap<String, String> styles = new HashMap<String, String>();

  protected PortletConfig()
  {
  }

  protected PortletConfig(String componentDisplayName, String name, String displayName)
  {
    this.componentDisplayName = componentDisplayName;
    this.name = name;
    this.displayName = displayName;
  }

  public String getComponentDisplayName()
  {
    return componentDisplayName;
  }

  public String getName()
  {
    return name;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  /**
   * @return the live map of CSS styles (e.g. "height") of the portlet frame
   */
  public Map<String, String> getStyles()
  {
    return styles;
  }
}
