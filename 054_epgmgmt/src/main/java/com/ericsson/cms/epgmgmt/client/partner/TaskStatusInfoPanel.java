/*
 * Builds a horizontal legend bar that shows a leading label, then an icon and a localized name for
 * each listed job status. SHOWN and ICONS are parallel arrays: the status at index i is drawn with
 * the icon file at index i, so both must keep the same length and order.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * The legend under a task or job table: the label, then each job status icon with its name.
 */
public final class TaskStatusInfoPanel {

    /**
     * Relative prefix that is joined with each ICONS entry to form an image URL.
     */
    private static final String IMAGE_BASE_URL = "cms_epgmgmt_ui/images/status/";

    private static final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();

    /**
     * The statuses in display order. Each one is paired by index with ICONS.
     */
    private static final JobStatus[] SHOWN = { JobStatus.QUEUING, JobStatus.RUNNING, JobStatus.TRANSFER,
            JobStatus.COMPLETED, JobStatus.CANCELD, JobStatus.FAILDED };

    private static final String[] ICONS = { "queued.png", "in-progress.png", "data_transferring.png",
            "completed.png", "cancelled.png", "failed.png" };

    private TaskStatusInfoPanel() {
    }

    public static HorizontalContainer createStatusBar(String label) {
        HorizontalContainer bar = new HorizontalContainer();
        bar.setStyleName("epg-status-bar");
        bar.setSpacing(4);
        bar.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        bar.add(new LabelWidget(label));
        // Each status adds two widgets, and its localized name serves as both the icon's hover
        // title and the text after it. The label plus six statuses therefore gives 1 + 6 × 2 = 13
        // children.
        for (int i = 0; i < SHOWN.length; i++) {
            String name = CONSTANTS.getString(SHOWN[i].getLocalizeKey());
            Image icon = new Image(IMAGE_BASE_URL + ICONS[i]);
            icon.setTitle(name);
            bar.add(icon);
            bar.add(new LabelWidget(name));
        }
        return bar;
    }
}
