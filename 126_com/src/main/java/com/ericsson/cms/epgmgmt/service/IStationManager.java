package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;

import java.util.List;

import javax.ejb.Local;

/**
 * Station manager interface
 * 
 */
@Local
public interface IStationManager {

	/**
	 * Returns a list containing all the stations from CMS database.
	 * @param minSize start record index for the first result
	 * @param maxSize the maximum number of results to be returned
	 * @param headend {@link Headend} which is associated to the {@link Station}
	 * @param sortProperty {@link PGSortPropertyEnum} to the result should be sorted
	 * @param isAscending flag to specify weather result order should be ascending or descending
	 * @return The list array of stations from CMS database.
	 */
	public List<Station> getStations(int minSize, int maxSize, Headend headend, PGSortPropertyEnum sortProperty, boolean isAscending);

	/**
	 * Creates a station into data source.
	 * 
	 * @param station The station to be saved.
	 */
	public void create(Station station);

	/**
	 * Updates a station on the data source.
	 * 
	 * @param station The station to be updated.
	 */
	public void update(Station station);
	
	/**
	 * Returns the number of stations in CMS database.
	 * @param headend {@link Headend} which is associated to the {@link Station}
	 * @param sortProperty {@link PGSortPropertyEnum} to the result should be sorted
	 * @param isAscending flag to specify weather result order should be ascending or descending
	 * @return The number of stations in CMS database.
	 */
	
	public int count(Headend headend, PGSortPropertyEnum sortProperty, boolean isAscending);
}
