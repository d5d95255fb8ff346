/*
 * Shows a program's images one at a time, with previous and next arrows and a position label such
 * as 2/5. The constructor builds the layout first, so both arrow images exist, and then asks the
 * dispatch service for the program's file ids. refreshActionImageStatus is the single place that
 * turns currentImageIndex and totalImageCount into arrow states, the image URL and both labels;
 * the arrow handlers only move the index and then call it. Until the reply arrives, or if the
 * reply carries no list, the count stays 0 and the labels keep their initial text.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ToggleImage;
import com.ericsson.cms.epgmgmt.shared.GetProgramFileIdAction;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public class EPGProgramImageWidget extends Composite {

    private static final String ACTION_IMAGE_WIDTH = "14px";

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    protected IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    private static final String LEFT_ICON = "cms_epgmgmt_ui/images/bar_jump_left_end.png";
    private static final String RIGHT_ICON = "cms_epgmgmt_ui/images/bar_jump_right_end.png";

    private final VerticalContainer mainWidget = new VerticalContainer();

    /**
     * Shows the position as index + 1 over the total, and stays 0/0 while there are no images.
     */
    private final LabelWidget labelImagePageInfo = new LabelWidget("0/0");

    private final Image image = new Image();

    private final LabelWidget labelImageInfo = new LabelWidget();

    private Image leftActionImage;
    private Image rightActionImage;

    /**
     * Null until the reply arrives; it is read only once totalImageCount is above 0.
     */
    private List<String> imageFileIds;
    private int totalImageCount = 0;
    /**
     * Zero-based index into imageFileIds; the handlers never move it below 0 or past
     * totalImageCount - 1.
     */
    private int currentImageIndex = 0;

    public EPGProgramImageWidget(String providerId, String programId) {

        // Build image container
        mainWidget.add(labelImagePageInfo);
        mainWidget.add(createImageContainer());
        mainWidget.add(labelImageInfo);
        labelImageInfo.addStyleName("epg-pg-detail-s-image-info-label");

        mainWidget.setCellHorizontalAlignment(labelImagePageInfo, HasHorizontalAlignment.ALIGN_CENTER);
        mainWidget.setCellHorizontalAlignment(labelImageInfo, HasHorizontalAlignment.ALIGN_CENTER);
        initWidget(mainWidget);
        addStyleName("epg-pg-detail-s-image-widget");
        retrieveImage(providerId, programId);
    }

    private Widget createImageContainer() {
        leftActionImage = new ToggleImage<>(LEFT_ICON, constants.previousImage());
        leftActionImage.addClickHandler(createLeftClickHandler());
        rightActionImage = new ToggleImage<>(RIGHT_ICON, constants.nextImage());
        rightActionImage.addClickHandler(createRightClickHandler());
        image.setStyleName("epg-pg-detail-s-image");

        SimplePanel imagePanel = new SimplePanel();
        imagePanel.setStyleName("epg-pg-detail-s-image-panel");
        imagePanel.setWidget(image);

        HorizontalContainer horizontalContainer = new HorizontalContainer();

        horizontalContainer.add(leftActionImage);
        horizontalContainer.add(imagePanel);
        horizontalContainer.add(rightActionImage);

        horizontalContainer.addStyleName("epg-pg-detail-s-image-container");
        horizontalContainer.setCellWidth(leftActionImage, ACTION_IMAGE_WIDTH);
        horizontalContainer.setCellWidth(rightActionImage, ACTION_IMAGE_WIDTH);

        horizontalContainer.setCellVerticalAlignment(leftActionImage, HasVerticalAlignment.ALIGN_MIDDLE);
        horizontalContainer.setCellVerticalAlignment(imagePanel, HasVerticalAlignment.ALIGN_MIDDLE);
        horizontalContainer.setCellHorizontalAlignment(imagePanel, HasHorizontalAlignment.ALIGN_CENTER);
        horizontalContainer.setCellVerticalAlignment(rightActionImage, HasVerticalAlignment.ALIGN_MIDDLE);
        return horizontalContainer;
    }

    private void retrieveImage(final String providerId, final String programId) {
        // Runs before the request while the count is still 0, so both arrows start disabled: 0 > 0
        // and 0 < -1 are both false.
        refreshActionImageStatus();
        dispatchService.execute(new GetProgramFileIdAction(providerId, programId), new DefaultAsyncCallback<ListResult<String>>() {
            @Override
            public void onSuccess(ListResult<String> resultMap) {

                imageFileIds = resultMap.getList();
                // A null list leaves the count at 0, so the widget keeps showing no image.
                if (imageFileIds != null) {
                    totalImageCount = imageFileIds.size();
                }
                refreshActionImageStatus();
            }
        });
    }

    private void refreshActionImageStatus() {

        // Example with 3 images: at index 0 only the right arrow is enabled (0 < 2); at index 2
        // only the left one is.
        WidgetUtils.enableWidget(leftActionImage, currentImageIndex > 0);
        WidgetUtils.enableWidget(rightActionImage, currentImageIndex < totalImageCount - 1);

        // Stops before the lookup, because imageFileIds may still be null at this point.
        if (totalImageCount == 0) {
            return;
        }
        String currentImageId = imageFileIds.get(currentImageIndex);

        // The file id itself serves as the image URL and is also shown as the caption below it.
        image.setUrl(currentImageId);
        labelImagePageInfo.setText((currentImageIndex + 1) + "/" + totalImageCount);

        labelImageInfo.setText(currentImageId);
    }

    private ClickHandler createLeftClickHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                // Guards the index even though the left arrow is already disabled at the first
                // image.
                if (currentImageIndex <= 0) {
                    return;
                }

                currentImageIndex -= 1;
                refreshActionImageStatus();
            }
        };
    }

    private ClickHandler createRightClickHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                // Stops at the last image; with no images, 0 >= -1 returns at once.
                if (currentImageIndex >= totalImageCount - 1) {
                    return;
                }

                currentImageIndex += 1;
                refreshActionImageStatus();
            }
        };
    }

}
