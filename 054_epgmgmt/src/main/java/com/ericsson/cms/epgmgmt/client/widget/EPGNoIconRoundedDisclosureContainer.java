package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainerImages;

import org.cobogw.gwt.user.client.ui.RoundedPanel;

/**
 * A rounded disclosure container whose header shows no icon and which
 * reopens itself whenever it is closed.
 */
public class EPGNoIconRoundedDisclosureContainer extends DisclosureContainer {
	
	/**
	 * Default style name.
	 */
	private static final String STYLENAME_DEFAULT = "nwt-RoundedDisclosureContainer";

	/**
	 * Style Name for the label.
	 */
	private static final String STYLENAME_LABEL_CORNERS = "label-corners";
	/**
	 * Added to the header contents so the label text picks up the container styling.
	 */
	private static final String STYLENAME_LABEL = "label";
	
	/**
	 * Construct a container with the specified label. A default
	 * {@link RoundedDisclosureContainerImages} implementation is used.
	 * @param headerText The string label for the container.
	 */
	public EPGNoIconRoundedDisclosureContainer(String headerText) {				
		this(headerText, false);
	}

	/**
	 * Construct a container with the specified label and a default open state. A
	 * default {@link RoundedDisclosureContainerImages} implementation is used.
	 * @param headerText The string label for the container.
	 * @param isOpen The default open state of the container.
	 */
	public EPGNoIconRoundedDisclosureContainer(String headerText, boolean isOpen) {
		this(createDefaultImages(), headerText, isOpen);
	}
	
	/**
	 * Construct a container with the specified label. A default
	 * {@link RoundedDisclosureContainerImages} implementation is used.
	 * @param header The header of the container.
	 */
	public EPGNoIconRoundedDisclosureContainer(Widget header) {
		this(header, false);
	}
	
	/**
	 * Construct a container with the specified label and default open state. A
	 * default {@link RoundedDisclosureContainerImages} implementation is used.
	 * @param header The header of the container.
	 * @param isOpen The default open state of the container.
	 */
	public EPGNoIconRoundedDisclosureContainer(Widget header, boolean isOpen) {
		this(createDefaultImages(), header, isOpen);
	}
	
	/**
	 * Construct a container with a specified set of disclosure panel images
	 * and a label.
	 * @param images The image bundle for the disclosure panel.
	 * @param headerText The string label to use within the container.
	 * @param isOpen The default open state of the container.
	 */
	public EPGNoIconRoundedDisclosureContainer(RoundedDisclosureContainerImages images, String headerText, boolean isOpen) {
		this(images, new LabelWidget(headerText), isOpen);
	}

	/**
	 * Construct a container with a specified set of disclosure panel images
	 * and a label.
	 * @param images The image bundle for the disclosure panel.
	 * @param header The labe to use within the container.
	 * @param isOpen The default open state of the container.
	 */
	public EPGNoIconRoundedDisclosureContainer(RoundedDisclosureContainerImages images, Widget header, boolean isOpen) {
		initialize(header, images);
		// Opening happens after the header is set, so the header's open handler sees the first
		// state change.
		setOpen(isOpen);
	}

	private void initialize(Widget headerWidget, RoundedDisclosureContainerImages images) {
		setStylePrimaryName(STYLENAME_DEFAULT);
		RoundedPanelHeader header = new RoundedPanelHeader(headerWidget, images);
		// The header registers open and close handlers on this container in its own constructor,
		// so it must be built after the style name is set.
		setHeader(header);
	}

	private static RoundedDisclosureContainerImages createDefaultImages() {
		return (RoundedDisclosureContainerImages) GWT
				.create(RoundedDisclosureContainerImages.class);
	}

	/**
	 * Rounded header of the container holding the header widget.
	 */
	private final class RoundedPanelHeader extends Composite implements
			OpenHandler<DisclosureContainer>, CloseHandler<DisclosureContainer> {

		private final Widget headerWidget;
		private final RoundedDisclosureContainerImages images;
		private final Image iconImage;

		private RoundedPanelHeader(Widget headerWidget,
				RoundedDisclosureContainerImages images) {
			this.images = images;
			this.headerWidget = headerWidget;
			// The icon starts as the closed image; setStyle later switches it to match the real
			// state.
			iconImage = new Image(images.disclosurePanelClosed());

			RoundedPanel container = new RoundedPanel(15, 3);
			container.setCornerStyleName(STYLENAME_LABEL_CORNERS);
			initWidget(container);
			HorizontalContainer contents = new HorizontalContainer();
			container.setWidget(contents);
			contents.addStyleName(STYLENAME_LABEL);
			contents.setSpacing(3);
			// An empty label sits where the icon would be, which is why the header shows no icon;
			// the icon image itself is never added.
			contents.add(new LabelWidget());
			contents.add(this.headerWidget);
			// Alignment and width are set on the icon, which is not a child of contents, so these
			// calls have no visible cell to act on.
			contents.setCellVerticalAlignment(iconImage,
					HasVerticalAlignment.ALIGN_MIDDLE);
			contents.setCellHorizontalAlignment(iconImage,
					HasHorizontalAlignment.ALIGN_CENTER);
			// The width is the icon width plus 2 px; for a 16 px icon that gives "18px".
			contents.setCellWidth(iconImage, (iconImage.getWidth() + 2) + "px");
			addOpenHandler(this);
			addCloseHandler(this);
			setStyle();
		}

		@Override
		public void onClose(CloseEvent<DisclosureContainer> event) {
			// Style is updated for the closed state before reopening; setOpen(true) then fires
			// onOpen, which updates it again.
			setStyle();
			// Any close is undone at once, so the container always ends up open after a close.
			setOpen(true);
		}

		@Override
		public void onOpen(OpenEvent<DisclosureContainer> event) {
			setStyle();
		}

		private void setStyle() {
			// Only the icon resource changes with the open state; no style names are touched.
			if (isOpen()) {
				iconImage.setResource(images.disclosurePanelOpen());
			} else {
				iconImage.setResource(images.disclosurePanelClosed());
			}
		}
	}

}
