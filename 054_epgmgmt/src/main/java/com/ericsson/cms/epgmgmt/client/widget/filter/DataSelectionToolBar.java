/*
 * A right-aligned toolbar with import and export buttons for the current selection, both working
 * through the shared SelectorMediator. Export writes one line per selected filter id into a text
 * file named data.txt that is downloaded. Import reads a text file from a dialog and hands its
 * text to the mediator, then reports how many records were taken in.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.DownLoadTextFileRequestBuilder;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.html5.file.FileUtils;
import com.ericsson.cms.epgmgmt.client.widget.html5.file.TextFileImporterDialog;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;

import java.util.List;

public class DataSelectionToolBar extends HorizontalPanel {
	private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
	private SelectorMediator mediator;

	public DataSelectionToolBar(SelectorMediator selector) {
		this.mediator = selector;
		buildUI();
	}

	private void buildUI() {
		String btnLabel = constantsMsg.stationFilterImportSelectionTip();
		add(ButtonFactory.createImportSmallImageButton(btnLabel, new ImportDataHandler()));

		String stationFilterExportSelectionTip = constantsMsg.stationFilterExportSelectionTip();
		add(ButtonFactory.createExportSmallImageButton(stationFilterExportSelectionTip, new ExportDataHandler()));

		addStyleName("epg-button-to-right");
	}

	private final class ExportDataHandler implements ClickHandler {
		@Override
		public void onClick(ClickEvent event) {
			// Nothing is downloaded for an empty selection. The user gets an alert and the handler
			// returns.
			if (CollectionUtils.isEmpty(mediator.getSelectedValue())) {
				PopupBuilder.alert(DataSelectionToolBar.this.constantsMsg.stationFilterExportCancelTip());
				return;
			}

			// 1000 is only the starting capacity; the builder grows as lines are appended.
			StringBuilder sb = new StringBuilder(1000);
			List<UIFilterEntity> list = mediator.getSelectedValue();
			for (UIFilterEntity record : list) {
				// FileUtils.buildLine formats each id as one line, so three selected records give
				// a file of three lines in selection order.
				sb.append(FileUtils.buildLine(record.getFilterId()));
			}
			DownLoadTextFileRequestBuilder.fromContent(sb.toString()).toFileName("data.txt").executePostDownload();
		}
	}

	private final class ImportDataHandler implements ClickHandler {
		@Override
		public void onClick(ClickEvent event) {
			// The dialog is final so the callback below can read the imported text from it.
			final TextFileImporterDialog dialog = new TextFileImporterDialog(
					constantsMsg.importFileDialogTitle(),
					constantsMsg.importFileDialogTip());
			// The callback is registered before the dialog is shown and runs only when the user
			// confirms.
			dialog.ok(
					new CallbackAction() {
						@Override
						public void doAction() {
							String idList = dialog.getImportedFileAsText();
							// importSelection returns the number of records it accepted. Any value
							// of zero or less is reported as a failure rather than as an empty
							// success.
							int importedRecords = mediator.importSelection(idList);
							if (importedRecords > 0) {
								PopupBuilder
										.inform(DataSelectionToolBar.this.constantsMsg
												.importFileSuccessMessage(importedRecords));
							} else {
								PopupBuilder.alert(DataSelectionToolBar.this.constantsMsg.importFileFailureMessage());
							}
						}
					});
			// center both positions and shows the dialog.
			dialog.center();
		}
	}
}
