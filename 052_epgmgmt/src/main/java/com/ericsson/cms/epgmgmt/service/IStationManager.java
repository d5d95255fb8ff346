package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;

import java.util.List;

/**
 * Interface include the manipulate methods for Headend stuff
 */
public interface IStationManager {

    /**
     * Get a list of stations per specific parameters
     * @param headend Have which headend to get the list
     * @param sortProperty Sort by which column
     * @param sort Sort asc or desc
     * @param page Start position
     * @param startIndex Stop position
     * @return Station List
     */
    List<Station> getStations(int page, int startIndex, Headend headend, PGSortPropertyEnum sortProperty, boolean sort);

    /**
     * Get the specified stations from DB
     * @param lcnNumber Select the special LCN number from single given provider
     * @param page Start position
     * @param startIndex values of page
     * @param sortIdentity Sort by which column
     * @param sortProperty sort asc or desc
     * @param headendId headend id
     * @return List of stations
     */
    List<Station> getStationsWithSpecifiedStationIds(String lcnNumber, int page, int startIndex, PGSortPropertyEnum sortIdentity, boolean sortProperty, String headendId);

    /**
     * Get a list of stations per specific parameters
     * @param sortParam Sort by which column
     * @param sort sort asc or desc
     * @param page Start position
     * @param startIndex limit of the selection which to be got
     * @return Station List
     */
    List<Station> getStations(int page, int startIndex, PGSortPropertyEnum sortParam, boolean sort);

    /**
     * Get all stations of a provider
     * @param providerId Provider Id
     * @return Station List
     */
    List<Station> getStationsByProviderId(String providerId);

    /**
     * Get stations of specify headend
     * @param headendIds Headend Ids
     * @param providerId Provider Id
     * @return Station List
     */
    List<Station> getStationsByHeadendIds(String headendIds, String providerId);

    /**
     * Create station in ed
     * @param station Station entity
     */
    void create(Station station);

    /**
     * Update station
     * @param station Station entity
     */
    void update(Station station);

    /**
     * Count the number of stations of given params
     *
     *  @param providerId Provider Id
     * @param headendIds Headend Ids
     * @return count number
     */
    long count(String providerId, String headendIds);

    /**
     * Get the stations numbers of specified provider
     * @param providerId Provider Id
     * @return Stations quantities
     */
    int getTotalStationsCount(String providerId);

    /**
     * Get a station by station id and provider id
     * @param id station Id
     * @param providerId provider Id
     * @return Station
     */
    Station findStationById(String id, String providerId);
}
