/*
 * Lists one partner's user-data entity mappings for one table, sorted, with editable alias cells,
 * and saves changed rows through the dispatch service. reload fetches them asynchronously and
 * swaps in a freshly built table only on success. saveModels validates each changed row and
 * restores the table prefix that fillTable stripped. It sends all valid rows in one update, only
 * when there are no errors, and then reloads. partnerId and tableName change only when a load
 * succeeds.
 */
package com.ericsson.cms.epgmgmt.client.customfields;

import com.ericsson.cms.epgmgmt.client.customfields.cell.AbstractCustomFieldsValueCell;
import com.ericsson.cms.epgmgmt.client.customfields.cell.CustomeFieldsRow;
import com.ericsson.cms.epgmgmt.client.customfields.cell.RestorableFieldRow;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.ToastWindow;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.FlexTableDecorated;
import com.ericsson.cms.epgmgmt.shared.EntityMappingsResult;
import com.ericsson.cms.epgmgmt.shared.GetEntityMappingsAction;
import com.ericsson.cms.epgmgmt.shared.UpdateEntityMappingsAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.common.base.Strings;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

public class CustomFieldsSettingListEditorPanel extends Composite {
	
	/**
	 * Column 0 holds the read-only name label and column 1 the editable value cell; row 0 of every
	 * table is the header, so data rows start at 1.
	 */
	private static final int LABEL_COL_INDEX = 0;
	private static final int VALUE_COL_INDEX = 1;
	/**
	 * Only mappings whose name contains this text get a row in fillTable; all others are left out
	 * of the grid.
	 */
	private static final String USER_DATA_KEY = "UserData";

	private static final EPGComponentConstantsWrapper constants =
		new EPGComponentConstantsWrapper();

	private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	private final MessageArea messageArea;
	
	/**
	 * Set only in reload's onSuccess, so saves and the reload after a save target the last table
	 * that loaded.
	 */
	private long partnerId;
	private String tableName;

	private final SimpleContainer tableContainer = new SimpleContainer();
	private FlexTable flexTable;
	private ButtonWidget saveButton;

	public CustomFieldsSettingListEditorPanel(MessageArea messageArea) {
		this.messageArea = messageArea;
		this.messageArea.reset();
		VerticalContainer mainContainer = new VerticalContainer();
		mainContainer.add(tableContainer);
		mainContainer.add(createButtonPanel());
		// Hidden because saveModels reads flexTable, which stays null until the first reload
		// succeeds and shows the button.
		saveButton.setVisible(false);
		initWidget(mainContainer);
	}

	public void reload(final long partnerId, final String tableName) {
		// Each reload builds a fresh table. The container keeps showing the earlier table until
		// onSuccess swaps it in. After a failure, flexTable keeps the earlier table, partner and
		// table name.
		final FlexTable newTable = new FlexTableDecorated();
		createTableHeader(newTable);
		rpc.execute(new GetEntityMappingsAction(partnerId, tableName), new UIHandler<EntityMappingsResult>() {
			@Override
			public boolean handleFailure(Throwable caught) {
				messageArea.setErrorMessage(caught.getLocalizedMessage());
				return false;
			}

			@Override
			public void onSuccess(EntityMappingsResult result) {
				CustomFieldsSettingListEditorPanel.this.partnerId = partnerId;
				CustomFieldsSettingListEditorPanel.this.tableName = tableName;
				// flexTable must be assigned before fillTable runs, because fillTable writes into
				// the field and not into newTable.
				flexTable = newTable;
				fillTable(result.getResult());
				tableContainer.setWidget(flexTable);
				saveButton.setVisible(true);
			}

		});
	}
	
	private void sortUiEntityMapping(List<UiEntityMapping> uiEntityMappings) {
		Collections.sort(uiEntityMappings, new Comparator<UiEntityMapping>() {
				@Override
				public int compare(UiEntityMapping o1, UiEntityMapping o2) {
					// Sorts ascending by display order, then by name: orders 5 and 2 give 3, so
					// the order-2 mapping comes first; with equal orders, name "A" sorts before
					// "B".
					int diffDisplayOrder = o1.getDisplayOrder() - o2.getDisplayOrder();
					if (diffDisplayOrder != 0) {
						return diffDisplayOrder;
					}
					return o1.getName().compareTo(o2.getName());
				}
		});
	}

	private void createTableHeader(final FlexTable table) {
		table.setWidget(0, LABEL_COL_INDEX, new LabelWidget(constants.customFieldsNameColumn()));
		table.setWidget(0, VALUE_COL_INDEX, new LabelWidget(constants.customFieldsAliasNameColumn()));

		table.getCellFormatter().getElement(0, LABEL_COL_INDEX).getStyle().setWidth(165, Style.Unit.PX);
	}

	private Widget createButtonPanel() {
		HorizontalContainer buttonContainer = new HorizontalContainer();
		saveButton = ButtonFactory.createSaveImageButton(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				saveModels();
			}
		});
		buttonContainer.add(saveButton);
		buttonContainer.setSpacing(5);
		return buttonContainer;
	}

	public boolean isModified() {
		if (flexTable == null) {
			return false;
		}
		for (int row = 1; row < flexTable.getRowCount(); row++) {
			CustomeFieldsRow fieldsRow = getFieldRow(row);
			if (fieldsRow.isChanged()){
				return true;
			}
		}
		return false;
	}

	private CustomeFieldsRow getFieldRow(int row) {
		// Assumes each value cell is a HorizontalPanel whose first widget is an
		// AbstractCustomFieldsValueCell, as fillTable places them; any other widget in that column
		// throws ClassCastException.
		HorizontalPanel valueWidget = (HorizontalPanel) flexTable.getWidget(row, VALUE_COL_INDEX);
		@SuppressWarnings("unchecked")
		RestorableFieldRow<UiEntityMapping> restorableRow = ((AbstractCustomFieldsValueCell<UiEntityMapping>) valueWidget.getWidget(0)).getFieldRow();
		return (CustomeFieldsRow) restorableRow;
	}

	private void saveModels() {
		messageArea.reset();

		List<UiEntityMapping> models = new ArrayList<UiEntityMapping>();
		List<String> errors = new ArrayList<String>();

		for (int row = 1; row < flexTable.getRowCount(); row++) {
			CustomeFieldsRow fieldsRow = getFieldRow(row);
			// Unchanged rows are neither validated nor sent; each changed row ends up either in
			// errors or in models.
			if (fieldsRow.isNotChanged()){
				continue;
			}
			String error = fieldsRow.validate();
			if (StringUtils.isNotBlank(error)) {
				errors.add(error);
			} else {
				UiEntityMapping model = fieldsRow.getModel();

				// The prefix that fillTable stripped is put back before sending, so the server
				// receives the prefix plus "Genre" and not "Genre" alone.
				String tablePrefix = StringUtils.initialCapitalize(tableName) + "/";
				model.setDisplayName(tablePrefix + model.getDisplayName());
				model.setOriginalDisplayname(tablePrefix + model.getOriginalDisplayName());
				models.add(model);
			}
		}

		String errorHTML = WidgetUtils.getValidationErrorHTML(errors);
		// The update is sent only when the error HTML built from the collected errors is null or
		// empty; otherwise no row is sent and that HTML is shown in the message area.
		if (Strings.isNullOrEmpty(errorHTML)) {
			rpc.execute(new UpdateEntityMappingsAction(partnerId, models), new UIHandler<VoidResult>() {

				@Override
				public void onSuccess(VoidResult result) {
					ToastWindow.getInstance().prompt(constants.customFieldsSettingSaved(), Level.INFO, 3000);
					// Reloading rebuilds every row from the server's data with new row objects and
					// strips the prefix again.
					reload(partnerId, tableName);
				}
			});
		} else {
			messageArea.setErrorHTML(errorHTML);
		}
	}

	private void fillTable(List<UiEntityMapping> uiEntityMappings) {
		sortUiEntityMapping(uiEntityMappings);
		// row advances only when a mapping is shown, so skipped mappings leave no gaps: for
		// mappings named UserData1, Other, UserData2 the shown ones land in rows 1 and 2.
		int row = 1;
		for(int i = 0; i < uiEntityMappings.size(); ++i){
			UiEntityMapping model = uiEntityMappings.get(i);
			if (model.getName().contains(USER_DATA_KEY)) {
				// String.replace removes every occurrence of the table prefix from both display
				// names, so the alias cell edits only the rest; saveModels adds the prefix back.
				String tablePrefix = StringUtils.initialCapitalize(tableName) + "/";
				model.setDisplayName(model.getDisplayName().replace(tablePrefix, ""));
				model.setOriginalDisplayname(model.getOriginalDisplayName().replace(tablePrefix, ""));
				CustomeFieldsRow valueRow = new CustomeFieldsRow(model);
				flexTable.setWidget(row, LABEL_COL_INDEX, new LabelWidget(model.getOriginalDisplayName()));
				flexTable.setWidget(row, VALUE_COL_INDEX, valueRow.getValueWidegt());
				row++;
			}
		}
	}
}
