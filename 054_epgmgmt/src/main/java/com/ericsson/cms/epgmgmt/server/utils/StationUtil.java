/*
 * Maps station entities to UI station objects, splitting the composite station key into a station
 * id and a provider id in string form.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.entity.Station;

import java.util.ArrayList;
import java.util.List;

public final class StationUtil {

	private StationUtil() {
	}

	/**
	 * Returns a new list in input order with name, city and call sign copied; affiliation is not
	 * set here, unlike in createBasicUiStation.
	 */
	public static List<UiStation> convertToUiObjects(List<Station> dbStations) {
		List<UiStation> fes = new ArrayList<>();

		for (Station s : dbStations) {
			UiStation fe = new UiStation();
			fe.setStationId(s.getStationId().getStationId());
			fe.setProviderId(String.valueOf(s.getStationId().getProviderId()));
			fe.setStationName(s.getStationName());
			fe.setCity(s.getCity());
			fe.setCallSign(s.getCallSign());
			fes.add(fe);
		}

		return fes;
	}

	/**
	 * Copies name, both key parts, call sign and affiliation, but not city.
	 */
	public static UiStation createBasicUiStation(Station station) {
		UiStation uiStation = new UiStation();
		uiStation.setStationName(station.getStationName());
		uiStation.setStationId(station.getStationId().getStationId());
		uiStation.setProviderId(String.valueOf(station.getStationId().getProviderId()));
		uiStation.setCallSign(station.getCallSign());
        uiStation.setAffiliation(station.getAffiliation());
		return uiStation;
	}
}
