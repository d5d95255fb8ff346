package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.CISNotificationType;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.ejb.Local;

/**
 * Provides CIS Persistence functions.
 * 
 */
@Local
public interface ICISPersistenceManager {

    /**
     * Saves a CIS Notification Data
     * 
     * @param cisData
     *            the notification data object.
     * @return data object after save.
     * @throws CISPersistenceException
     */
    CISNotificationData save(CISNotificationData cisData) throws CISPersistenceException,
                    UnsupportedEncodingException;

    /**
     * Obtains one CIS Notification Data by its identifier.
     * 
     * @param id
     *            the registration's identifier.
     * @return the object, or null if there is none.
     * @throws CISPersistenceException
     *             on failure.
     */
    CISNotificationData getById(Integer id) throws CISPersistenceException;

    /**
     * Obtains all CIS Notification Data of a site.
     * 
     * @param siteId
     *            the sites identifier.
     * @return a list of objects. An empty list if there is no matching object.
     * @throws CISPersistenceException
     *             on failure.
     */
    List<CISNotificationData> get(Integer siteId) throws CISPersistenceException;

    /**
     * Obtains all CIS Notification Data of a data owner within a given site
     * scope.
     * 
     * @param siteId
     *            the sites identifier.
     * @param dataOwnerName
     *            the data owner name.
     * @return a list of objects. An empty list if there is no matching object.
     * @throws CISPersistenceException
     *             on failure.
     */
    List<CISNotificationData> get(Integer siteId, String dataOwnerName)
                    throws CISPersistenceException;

    /**
     * Obtains all CIS Notification Data of a data owner within given site and
     * assetId scope.
     * 
     * @param siteId
     *            the sites identifier.
     * @param dataOwnerName
     *            the data owner name.
     * @param siteIdLookupKey
     *            the assetid lookup key.
     * @return a list of objects. An empty list if there is no matching object.
     * @throws CISPersistenceException
     *             on failure.
     */
    List<CISNotificationData> get(Integer siteId, String dataOwnerName, String siteIdLookupKey)
                    throws CISPersistenceException;

    /**
     * Obtains all CIS Notification Data of a data owner within given site and
     * assetId scope with a given notification type.
     * 
     * @param siteId
     *            the sites identifier.
     * @param dataOwnerName
     *            the data owner name.
     * @param siteIdLookupKey
     *            the assetid lookup key.
     * @param notificationType
     *            the notification type
     * @return a list of objects. An empty list if there is no matching object.
     * @throws CISPersistenceException
     *             on failure.
     */
    List<CISNotificationData> get(Integer siteId, String dataOwnerName, String siteIdLookupKey,
                    CISNotificationType notificationType) throws CISPersistenceException;

    /**
     * Deletes all CIS Notification Data of a site.
     * 
     * @param siteId
     *            the sites identifier.
     * @return number of items being deleted
     * @throws CISPersistenceException
     *             on failure.
     */
    int delete(Integer siteId) throws CISPersistenceException;

    /**
     * Deletes all CIS Notification Data of a data owner within a given site.
     * 
     * @param siteId
     *            the site identifier.
     * @param dataOwnerName
     *            the data owner name.
     * @return number of items being deleted
     * @throws CISPersistenceException
     *             on failure.
     */
    int delete(Integer siteId, String dataOwnerName) throws CISPersistenceException;

    /**
     * Deletes all CIS Notification Data of a data owner within all sites.
     * 
     * @param dataOwnerName
     *            the data owner name
     * @param siteIdLookupKey
     *            the site id lookup key.
     * @return number of items being deleted
     * 
     * @throws CISPersistenceException
     *             on failure.
     */
    int delete(String dataOwnerName, String siteIdLookupKey) throws CISPersistenceException;

    /**
     * Deletes all CIS Notification Data of a data owner with a given asset id
     * within a site.
     * 
     * @param siteId
     *            the site identifier.
     * @param dataOwnerName
     *            the data owner name
     * @param siteIdLookupKey
     *            the site id lookup key.
     * @return number of items being deleted
     * @throws CISPersistenceException
     *             on failure.
     */
    int delete(Integer siteId, String dataOwnerName, String siteIdLookupKey)
                    throws CISPersistenceException;

    /**
     * Deletes all CIS Notification Data of a data owner within given site and
     * assetId with a given notification type.
     * 
     * @param siteId
     *            the site identifier.
     * @param dataOwnerName
     *            the data owner name
     * @param siteIdLookupKey
     *            the site id lookup key.
     * @param notificationType
     *            CISNotificationType
     * @return number of items being deleted
     * @throws CISPersistenceException
     *             on failure.
     */
    int delete(Integer siteId, String dataOwnerName, String siteIdLookupKey,
                    CISNotificationType notificationType) throws CISPersistenceException;
}
