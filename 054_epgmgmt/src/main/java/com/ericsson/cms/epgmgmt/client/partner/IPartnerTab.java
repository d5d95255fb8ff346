package com.ericsson.cms.epgmgmt.client.partner;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.List;

/**
 * One tab of the partner view. Each tab gives its key and display name, reloads on demand and
 * returns its validation messages.
 */
public interface IPartnerTab {
    /**
     * return tab key
     * 
     * @return the tab key
     */
    String getName();

    /**
     * getDisplayName
     * 
     * @return the display name
     */
    String getDisplayName();

    /**
     * recalculate the scroll panel size
     */
    void updateScrollPanelSize();

    /**
     * update tab widget
     * 
     * @param selected
     *            , selected or unselected
     */
    void setSelected(boolean selected);

    /**
     * reload the tab
     * 
     */
    void reload();

    /**
     * Sets the message area.
     * 
     * @param messageArea
     *            reference to global messageArea instance
     */
    void setMessageArea(MessageArea messageArea);

    /**
     * validate
     * 
     * @return the validation messages
     */
    List<String> validate();
}
