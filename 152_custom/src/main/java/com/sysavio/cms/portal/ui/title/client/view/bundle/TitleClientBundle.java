package com.sysavio.cms.portal.ui.title.client.view.bundle;

import com.google.gwt.user.client.ui.Image;

/**
 * The status icons of titles on sites: sets an image's tooltip and style by the status name
 * (styles "title-status-<name>").
 */
public class TitleClientBundle
{
    public void updateDistributionStatusIcon(Image image, String status)
    {
        updateIcon(image, status);
        image.setTitle(getDistributionStatusName(status));
    }

    public void updateTrackingStatusIcon(Image image, String status)
    {
        updateIcon(image, status);
        image.setTitle(getTrackingStatusName(status));
    }

    public void updateIcon(Image image, String iconName)
    {
        image.setStyleName("title-status-" + iconName);
        image.setAltText(iconName);
    }

    /**
     * @return the status as shown: "DEPLOYMENT_IN_PROGRESS" → "Deployment in progress"
     */
    public String getDistributionStatusName(String status)
    {
        if (status == null || status.length() == 0)
        {
            return "";
        }
        String s = status.replace('_', ' ').toLowerCase();
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public String getTrackingStatusName(String status)
    {
        return getDistributionStatusName(status);
    }
}
