/*
 * Supplies stations to the client as UiStation objects that carry only the id, name and city. All
 * three queries share convertToUiObjects. getStations logs a failure and returns whatever it has
 * collected, while the other two log and rethrow as NeptuneException. stationManager is static and
 * reassigned by every constructor call, so all instances use the bean looked up most recently.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerStationService;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IStationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class StationService implements IEPGManagerStationService, NeptuneRemoteService {

	/**
	 * Station manager.
	 */
	private static IStationManager stationManager;

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(StationService.class);

	/**
	 * Constructor
	 */
	public StationService() {
		// Writes the static field from an instance constructor, which replaces the manager for all
		// instances.
		stationManager = ApplicationContextUtil.getBean("stationManager", IStationManager.class);
	}

	/** {@inheritDoc} */
    @Override
    public List<UiStation> getStations() {
        List<UiStation> fes = new ArrayList<UiStation>();
        try {
            // If the conversion throws partway through, the catch only logs, and the caller
            // receives the stations converted so far.
            List<Station> dbStations =  stationManager.getStations(0, -1, null, true);
            if (dbStations == null || dbStations.size() == 0) {
                return fes;
            }
            convertToUiObjects(fes, dbStations);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return fes;
    }

    /**
     * Appends to the caller's list rather than returning a new one. The station id is taken from
     * the id object nested inside the station.
     */
    private void convertToUiObjects(List<UiStation> fes, List<Station> dbStations) {
        for (Station s : dbStations) {
            UiStation fe = new UiStation();
            fe.setStationId(s.getStationId().getStationId());
            fe.setStationName(s.getStationName());
            fe.setCity(s.getCity());

            fes.add(fe);
        }
    }

    /** {@inheritDoc} */
	public String getRelativePath() {
		return "service/epgmgmt/IEPGManagerStationService";
	}

	/** {@inheritDoc} */
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	/** {@inheritDoc} */
	@Override
	public List<UiStation> getStationsByHeadendIds(String providerId, String headendIds) throws NeptuneException {
	    List<UiStation> fes = new ArrayList<UiStation>();
	    try {
	        // Unlike getStations, this catch passes the exception to the logger and then rethrows
	        // it.
	        List<Station> dbStations =  stationManager.getStationsByHeadendIds(providerId, headendIds);
	        if (CollectionUtils.isEmpty(dbStations)) {
                return fes;
            }
	        convertToUiObjects(fes, dbStations);
	    } catch (Exception e) {
	        logger.error(e.getMessage(), e);
	        // Only the message is carried to the client; the cause is kept only in the log.
	        throw new NeptuneException(e.getMessage());
	    }
	    return fes;
	}

    /** {@inheritDoc} */
    @Override
    public List<UiStation> getStationsByProviderId(String providerId) throws NeptuneException {
        List<UiStation> fes = new ArrayList<UiStation>();
        try {
            // Same flow as getStationsByHeadendIds: an empty result returns the empty list, and
            // any exception is logged and rethrown.
            List<Station> dbStations =  stationManager.getStationsByProviderId(providerId);
            if (CollectionUtils.isEmpty(dbStations)) {
                return fes;
            }
            convertToUiObjects(fes, dbStations);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new NeptuneException(e.getMessage());
        }
        return fes;
    }

}
