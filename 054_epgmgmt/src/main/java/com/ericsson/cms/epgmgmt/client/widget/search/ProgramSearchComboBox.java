/*
 * Lists programs fetched from the server for one provider, searching server-side instead of
 * filtering locally. setProviderId stores the provider and empties the list. A search click sends
 * that provider and the typed key, when it is at least three characters long, in a
 * GetProgramsAction, and the reply replaces the entries through the base refreshUI. getProgramId
 * then reads the id of the selected program.
 */
package com.ericsson.cms.epgmgmt.client.widget.search;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.programguide.MessageBuilder;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.GetProgramsAction;
import com.ericsson.cms.epgmgmt.shared.ProgramsResult;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

public class ProgramSearchComboBox extends SearchableCombobox<UiProgram> {
	private String providerId;

	private static int MIN_ALLOWED_SEARCH_KEY_LEN = 3;

	private final BusyIndicator busyIndicator = new BusyIndicator();
	private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();
	private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

	public ProgramSearchComboBox(String searchCaption) {
		super(searchCaption);
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
		this.clear();
	}

	@Override
	protected ClickHandler createSearchHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				clear();
				String searchKey = searchTextBox.getSearchBoxValue();
				// Null, empty or short keys are rejected before any request: for example "ab" has
				// length 2, below 3, so only an alert is shown.
				if (Strings.isNullOrEmpty(searchKey) || searchKey.length() < MIN_ALLOWED_SEARCH_KEY_LEN) {
					PopupBuilder.alert(messages.minAllowedSearchKeyLen(MIN_ALLOWED_SEARCH_KEY_LEN));
				} else {
					loadData(providerId, searchKey);
				}
			}
		};
	}

	@Override
	protected ClickHandler createCleanHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Unlike the base clean handler, which re-renders the cached data, this empties
				// both the text box and the list.
				clearSearhBoxValue();
				clear();
			}
		};
	}

	public void loadData(String providerId, String searchkey) {
		busyIndicator.center();
		dispatchService.execute(new GetProgramsAction(providerId, searchkey),
				new DefaultAsyncCallback<ProgramsResult>(busyIndicator) {
					@Override
					public void onSuccess(ProgramsResult result) {
						// refreshUI is used rather than updateData, so the result is neither
						// sorted nor cached for local searching.
						refreshUI(result.getPrograms());
						busyIndicator.hide();
					}
				});
	}

	@Override
	public String getItemText(UiProgram e) {
		if (e == null) {
			return null;
		}
		// Produces entries such as "42 - News" from the program id and title.
		return e.getProgramId() + " - " + e.getTitle();
	}

	@Override
	protected String getItemTips(UiProgram e) {
		return new MessageBuilder().buildProgramTip(e);
	}

	@Override
	protected String[] getSearchValue(UiProgram e) {
		return new String[] { e.getProgramId(), e.getTitle() };
	}

	public String getProviderId() {
		return providerId;
	}

	public String getProgramId() {
		UiProgram selectedItem = getSelectedItem();
		// Returns null when getSelectedItem gives no program.
		if (selectedItem == null) {
			return null;
		}
		return selectedItem.getProgramId();
	}
}
