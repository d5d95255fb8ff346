/*
 * Builds the station list for a provider, either from the station store alone or, when no headend
 * ids are given, from the station store merged with station ids found only in schedule data.
 * Station entities are converted with StationUtil, and schedule-only ids become placeholder
 * UiStation objects. Both managers are Spring-injected through setters.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.utils.StationUtil;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;
import com.ericsson.cms.epgmgmt.service.IStationManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetStationsAction;
import com.ericsson.cms.epgmgmt.shared.StationsResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetStationsActionHandler implements ActionHandler<GetStationsAction, StationsResult> {

    private static Logger logger = LoggerFactory.getLogger(GetStationsActionHandler.class);

    private IStationManager stationManager;

    private IEPGScheduleManager scheduleManager;

    @Override
    public Class<GetStationsAction> getActionType() {
        return GetStationsAction.class;
    }

    @Override
    public StationsResult execute(GetStationsAction action) throws DispatchException {
        StationsResult result = new StationsResult();
        try {
            // A blank headend id string (null, empty or whitespace) selects all stations of the
            // provider; otherwise the headend ids are passed through as given.
            List<Station> dbStations = StringUtils.isBlank(action.getHeadendIds()) ? stationManager.getStationsByProviderId(action.getProviderId())
                    : stationManager.getStationsByHeadendIds(action.getProviderId(), action.getHeadendIds());

            // The merge below works on result.getStations() even when nothing was set here, so it
            // relies on that list existing.
            if (!CollectionUtils.isEmpty(dbStations)) {
                result.setStations(StationUtil.convertToUiObjects(dbStations));
            }

            if(StringUtils.isBlank(action.getHeadendIds())) {
                List<UiStation> stations = findStationInfoFromSchedule(action);
                // Schedule entries equal to a stored station under UiStation.equals are dropped
                // first, so a stored station keeps its own details instead of the NA placeholder;
                // with stored A,B and schedule entries equal to B and C, the list ends A,B,C.
                stations.removeAll(result.getStations());
                result.getStations().addAll(stations);
            }

        } catch (Exception e) {
            // A failure is logged and reported to the caller as an error.
            logger.error("Get station fail", e);
            throw new IllegalStateException("Get station fail", e);
        }
        return result;
    }

    /**
     * Makes one placeholder per station id the schedule manager knows for the provider, with call
     * sign and affiliation set to NA; a null id list gives an empty list, never null.
     */
    private List<UiStation> findStationInfoFromSchedule(GetStationsAction action) {
        List<UiStation> stations = new ArrayList<UiStation>();
        List<String> stationIds = scheduleManager.getStationsIds(action.getProviderId());
        if (stationIds != null) {

            for(String id : stationIds) {
                UiStation station = new UiStation();
                station.setProviderId(action.getProviderId());
                station.setStationId(id);
                station.setCallSign("NA");
                station.setAffiliation("NA");
                stations.add(station);
            }
        }

        return stations;
    }

    @Autowired
    public void setStationManager(IStationManager stationManager) {
        this.stationManager = stationManager;
    }

    @Autowired
    public void setScheduleManager(IEPGScheduleManager scheduleManager) {
        this.scheduleManager = scheduleManager;
    }
}
