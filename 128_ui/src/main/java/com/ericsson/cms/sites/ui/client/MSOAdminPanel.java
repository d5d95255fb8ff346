package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.mso.MSOListPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

/**
 * UI panel for MSO administration, wrapping the MSO list panel.
 */
public class MSOAdminPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {
	/**
	 * Receives anchor changes; set to the contained MSO list panel.
	 */
	private WidgetMenuItem.AnchorChangeListener anchorChangeListener;
	
    private MSOListPanel msoPanel;

    
	/**
	 * Default Constructor
	 */
	public MSOAdminPanel() {
	    
		VerticalPanel mainPanel = new VerticalPanel();
		mainPanel.setWidth("100%");
		
        msoPanel = new MSOListPanel();
        anchorChangeListener = msoPanel;
        mainPanel.add(msoPanel);

		// initWidget must be called only once, after the panel tree has been built.
		initWidget(mainPanel);
	}

	@Override
	public void anchorChanged(String anchor) {
		anchorChangeListener.anchorChanged(anchor);
	}
}
