/*
 * Shows the help image with the given text as its tooltip, set through the image's title.
 */
package com.ericsson.cms.contractmgmt.client;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

public class HelpWidget extends ImageWidget {
    private static final String IMAGE = "cms_contractmgmt_ui/images/help.png";

    public HelpWidget(String toolTip) {
        super(IMAGE);
        setTitle(toolTip);
    }
}
