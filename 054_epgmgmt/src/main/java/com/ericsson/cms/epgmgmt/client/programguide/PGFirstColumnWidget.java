/*
 * Renders the station cell in the first column of one program guide row. The constructor always
 * builds a fixed-width table holding the station label from MessageBuilder, with the plain-text
 * tip as its hover title. When images are requested, that table sits to the right of an image
 * cell. The image starts hidden, and an asynchronous request for the station's file id fills and
 * shows it later, so the widget appears before the image is known.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.SilentHandler;
import com.ericsson.cms.epgmgmt.shared.GetStationFileIdAction;
import com.ericsson.cms.epgmgmt.shared.StringResult;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

public class PGFirstColumnWidget extends SimplePanel {

	protected IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	private MessageBuilder messageBuilder = new MessageBuilder();

	public PGFirstColumnWidget(boolean isDisplayImage, UiProgramGuideRow row, int rowIndex) {
		Widget content = getFirstColumnContent(isDisplayImage, rowIndex, row);
		setWidget(isDisplayImage ? getImageContentWidget(content, row, rowIndex) : content);
	}

	private Widget getFirstColumnContent(boolean isDisplayImage, int rowIndex, UiProgramGuideRow row) {
		// With an image, the label gets 100px so it fits beside the 100px image cell inside the
		// 206px outer table. Without one, it takes the full 206px.
		int width = isDisplayImage ? 100 : 206;
		String stationColumnName = messageBuilder.buildStationDisplayTitle(row.getStation());
		HTML labelW = new HTML(stationColumnName);
		labelW.setStyleName("epg-programguide-station-ellipsis-text");
		labelW.getElement().getStyle().setWidth(width, Style.Unit.PX);
		labelW.setTitle(messageBuilder.buildStationDisplayTip(row.getStation()));

		FlexTable stationNameTable = new FlexTable();
		stationNameTable.setWidget(0, 0, labelW);
		stationNameTable.getFlexCellFormatter().setStyleName(0, 0, "epg-table-program-guide-stations-column");
		// Adds the row parity class on top of the base column class so that alternating rows are
		// styled differently.
		stationNameTable.getFlexCellFormatter().addStyleName(0, 0, getTableFirstColumnStyle(rowIndex));
		stationNameTable.setWidth(width + "px");
		stationNameTable.setHeight("75px");
		return stationNameTable;
	}

	private Widget getImageContentWidget(Widget content, UiProgramGuideRow row, int rowIndex) {
		final ImageWidget image = new ImageWidget();
		image.getElement().setAttribute("align", "center");
		image.getElement().setAttribute("vertical-align", "middle");
		image.setStyleName("epg-table-program-guide-station-image");
		// Stays hidden until retrieveImage gets a file id. If the id is null, the cell remains an
		// empty container.
		image.setVisible(false);

		final SimplePanel simplePanel = new SimplePanel();
		simplePanel.setStyleName("epg-table-program-guide-station-image-container");
		simplePanel.add(image);

		// Each widget sends its own request when it is constructed, so building a guide sends one
		// request per row.
		retrieveImage(row.getStation().getProviderId(), row.getStation().getStationId(), image);

		FlexTable flexTable = new FlexTable();
		flexTable.setWidget(0, 0, simplePanel);
		flexTable.setWidget(0, 1, content);
		flexTable.getCellFormatter().addStyleName(0, 0, getTableFirstColumnStyle(rowIndex));
		flexTable.getFlexCellFormatter().setHeight(0, 0, "72px");
		flexTable.getFlexCellFormatter().setWidth(0, 0, "100px");
		flexTable.getFlexCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER,
				HasVerticalAlignment.ALIGN_MIDDLE);
		flexTable.getFlexCellFormatter().setAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT,
				HasVerticalAlignment.ALIGN_MIDDLE);
		flexTable.getElement().setAttribute("style", "height: 100%; width: 206px");
		return flexTable;
	}

	/**
	 * The returned file id is used directly as the image URL. A null value leaves the image
	 * hidden.
	 */
	private void retrieveImage(String providerId, String stationId, final ImageWidget image) {
		rpc.execute(new GetStationFileIdAction(providerId, stationId), new SilentHandler<StringResult>() {
			@Override
			public void onSuccess(StringResult resultMap) {
				String fileId = resultMap.getValue();
				if (fileId == null) {
					return;
				}
				image.setUrl(fileId);
				image.setVisible(true);
			}

		});
	}

	/**
	 * The index is zero-based: rows 0, 2 and 4 get the odd-row class, which are the first, third
	 * and fifth rows counted from one.
	 */
	protected String getTableFirstColumnStyle(int rows) {
		return rows % 2 == 0 ? "epg-table-program-guide-odd-row" : "epg-table-program-guide-even-row";
	}
}
