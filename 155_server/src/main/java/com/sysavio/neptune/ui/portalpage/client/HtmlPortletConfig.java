package com.sysavio.neptune.ui.portalpage.client;

/**
 * A portlet showing a page of a component, loaded from its URL.
 */
public class HtmlPortletConfig extends PortletConfig
{
  private static final long serialVersionUID = 1L;

  private String url;

  protected HtmlPortletConfig()
  {
  }

  public HtmlPortletConfig(String componentDisplayName, String name, String displayName, String url)
  {
    super(componentDisplayName, name, displayName);
    this.url = url;
  }

  public String getUrl()
  {
    return url;
  }
}
