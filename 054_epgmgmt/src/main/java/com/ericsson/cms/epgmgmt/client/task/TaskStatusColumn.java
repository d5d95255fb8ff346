/*
 * Table column that draws each ordered task's job status as a 32×32 image view with an optional
 * text label. TaskStatusInfoWrapper supplies the label, tooltip title and image URL, and
 * isShowLabel is passed through so that only a running task's progress becomes visible text.
 * Disabled tasks get the "epg-disabled" style.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.widget.ImageLabelView;
import com.google.gwt.dom.client.Style;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public final class TaskStatusColumn extends ColumnBase<String, UIOrderedTask> {

    private final boolean isShowLabel;

    TaskStatusColumn(String name, String displayName, boolean isShowLabel) {
        super(name, displayName);
        this.isShowLabel = isShowLabel;
    }

    private static final double WIDTH_PX = 32;
    private static final double HEIGHT_PX = 32;

    @Override
    public View<String> getView(UIOrderedTask task) {

        // A new wrapper and view are built for every call; nothing is cached between rows.
        TaskStatusInfoWrapper info = new TaskStatusInfoWrapper(task.getJobStatus(), isShowLabel);
        ImageLabelView imageLabel = new ImageLabelView(info.getLabel(), info.getTitle(), info.getImageUrl());

        imageLabel.getWidget().getElement().getStyle().setWidth(WIDTH_PX, Style.Unit.PX);
        imageLabel.getWidget().getElement().getStyle().setHeight(HEIGHT_PX, Style.Unit.PX);

        if (!task.isEnabled()) {
            imageLabel.setStyleName("epg-disabled");
        }

        return imageLabel;
    }
}
