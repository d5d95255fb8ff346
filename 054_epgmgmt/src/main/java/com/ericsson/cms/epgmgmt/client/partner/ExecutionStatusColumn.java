/*
 * Draws a status cell as a 32 by 32 pixel image with a label, choosing both from the record's
 * "status" property string. Six status strings are recognised, each mapped to a JobStatus label
 * and an image file under the status folder.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.model.BeanSupport;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.widget.ImageLabelView;
import com.google.gwt.dom.client.Style;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public final class ExecutionStatusColumn<T extends BeanSupport<?>> extends ColumnBase<String, T> {
    private static final String IMAGE_BASE_URL = "cms_epgmgmt_ui/images/status/";

    ExecutionStatusColumn(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    public View<String> getView(final T executionog) {
        // Any status not listed below, including null, leaves the label empty and the image path
        // at the bare folder.
        String label = "";
        String imageUrl = "";
        // Read as a generic property so any BeanSupport record with a "status" property can use
        // this column; a non-String value would throw ClassCastException.
        String status = (String) executionog.getProperty("status");
        if ("Running".equals(status)) {
            label = JobStatus.RUNNING.toString();
            imageUrl = "in-progress.png";
        } else if ("Transfer".equals(status)) {
            imageUrl = "data_transferring.png";
            label = JobStatus.TRANSFER.toString();
        } else if ("Completed".equals(status)) {
            imageUrl = "completed.png";
            label = JobStatus.COMPLETED.toString();
        } else if ("Failed".equals(status)) {
            imageUrl = "failed.png";
            label = JobStatus.FAILDED.toString();
        } else if ("Canceled".equals(status)) {
            imageUrl = "cancelled.png";
            label = JobStatus.CANCELD.toString();
        } else if ("Queuing".equals(status)) {
            imageUrl = "queued.png";
            label = JobStatus.QUEUING.toString();
        }
        ImageLabelView v = new ImageLabelView("", label, IMAGE_BASE_URL + imageUrl);
        // Width and height are fixed on the view's widget element so every status cell has the
        // same size.
        v.getWidget().getElement().getStyle().setWidth(32.0, Style.Unit.PX);
        v.getWidget().getElement().getStyle().setHeight(32.0, Style.Unit.PX);

        return v;
    }
}
