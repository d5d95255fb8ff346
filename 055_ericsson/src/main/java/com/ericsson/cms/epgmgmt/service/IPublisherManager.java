package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Publisher;

import java.util.List;

import javax.ejb.Local;

/**
 * Handle the publisher "objects"
 */
@Local
public interface IPublisherManager {

    /***
     * Creates a new publisher to the system
     * 
     * @param publisher
     *            the publisher to be created
     * @throws EpgmgmtException
     *             when publisher name is already taken
     */
    public void create(Publisher publisher) throws EpgmgmtException;

    /***
     * This will create a new publisher of the same type as an existing provider plus a station association.
     * 
     * @param publisher
     *            the publisher to be created
     * @param parentProviderId
     *            id of the parent provider. If this is not specified or incorrect, create() will fail
     * @param stationId
     *            id of the station to associate the new publisher with. If this is not specified, create() will fail
     * @return Publisher ID
     * @throws EpgmgmtException
     */
    public long create(Publisher publisher, Long parentProviderId, Long stationId) throws EpgmgmtException;

    /***
     * Retrieves a single publisher by ID
     * 
     * @param publisherId
     *            for the publisher
     * @return the publisher requested or null
     */
    public Publisher getPublisher(long publisherId);
    
    /***
     * Retrieves a single publisher by name
     * 
     * @param publisherName
     *            name of the publisher
     * @return the publisher requested or null
     */
    public Publisher getPublisherByName(String publisherName);
    

    /**
     * Get all publishers
     * 
     */
    public List<Publisher> getPublishers();

    /***
     * Removes a single publisher by ID
     * 
     * @param publisherId
     *            id for the publisher
     */
    public void removePublisherById(long publisherId);

    /***
     * Updates the publisher object
     * 
     * @param publisher
     *            the publisher object to be updated
     * @throws EpgmgmtException
     */
    public void update(Publisher publisher) throws EpgmgmtException;
    
    /**
     * This will return all the publishers for the EPG Format
     * 
     * @param epgFormat
     *            one of Publisher's epgFormats
     * @return the list of publishers
     */
    public List<Publisher> getPublisherByFormat(EpgFormat epgFormat);

}
