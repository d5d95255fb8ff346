/*
 * Lists the stations of one provider, loaded in full from the server when update is called and
 * then searchable locally by station id or name through the base class. The busy indicator is
 * shown for the call and hidden on both success and failure. getStationId reads the id of the
 * selected station.
 */
package com.ericsson.cms.epgmgmt.client.widget.search;

import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.shared.GetStationsAction;
import com.ericsson.cms.epgmgmt.shared.StationsResult;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

public class StationSearchComboBox extends SearchableCombobox<UiStation> {
	private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();
	private String providerId;

	private final BusyIndicator busyIndicator = new BusyIndicator();

	public StationSearchComboBox(String searchCaption) {
		super(searchCaption);
	}

	public void update(String providerId) {
		this.providerId = providerId;
		busyIndicator.center();
		dispatchService.execute(new GetStationsAction(providerId),
				new DefaultAsyncCallback<StationsResult>() {
					@Override
					public void onSuccess(StationsResult result) {
						// updateData sorts and caches the stations, and enables the list only when
						// some were returned.
						updateData(result.getStations());
						busyIndicator.hide();
					}

					@Override
					public void onFailure(Throwable caught) {
						busyIndicator.hide();
						super.onFailure(caught);
					}
				});
	}

	@Override
	protected String getItemText(UiStation e) {
		String stationName = e.getStationName();
		// Without a name only the id is shown; otherwise the label is the id, call sign and name
		// joined by " - ".
		if (stationName == null) {
			return e.getStationId();
		}
		return e.getStationId() + " - " + e.getCallSign() + " - " + e
				.getStationName();
	}

	@Override
	protected String[] getSearchValue(UiStation station) {
		// The call sign is shown in the label but is not searched.
		return new String[] { station.getStationId(), station.getStationName() };
	}

	public String getProviderId() {
		return providerId;
	}

	public String getStationId() {
		UiStation selectedItem = getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		return selectedItem.getStationId();
	}
}
