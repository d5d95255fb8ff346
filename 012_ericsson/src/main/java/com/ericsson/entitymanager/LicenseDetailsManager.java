/*
 * Looks up the single LicenseDetails row that applies to a title, provider, delivery location and
 * optional platform and device, alongside plain persist, remove, merge and find-by-id operations
 * on the container-managed EntityManager. findAEDetailsForTitle first turns the platform and
 * device names into entities through the injected platform and device managers. It then runs up to
 * four JPQL queries in a fixed order of preference and stops at the first one that yields exactly
 * one row. A miss on all four gives null, while more than one match at any step becomes a
 * ContractManagerValidationException through handleDuplicates.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Device;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.Platform;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.ILicenseDetailsManager;
import com.ericsson.service.IPlatformManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless bean exposed through its local interface; its fields hold only the logger and
 * container-injected collaborators, never per-call data.
 */
@Stateless
@Local(ILicenseDetailsManager.class)

/**
 * LicenseDetails entity persistence manager.Home object for domain model class
 * LicenseDetails.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class LicenseDetailsManager implements ILicenseDetailsManager
{
    private static final Log log = LogFactory.getLog(LicenseDetailsManager.class);

    /**
     * Used only to resolve the platform argument into a Platform entity before any query runs.
     */
    @EJB
    private IPlatformManager platformManager;

    /**
     * Used only to resolve the device argument into a Device entity, and only after a platform has
     * been found.
     */
    @EJB
    private IDeviceManager deviceManager;
    
    /**
     * Container-managed EntityManager bound to the ContractManagerRealm persistence unit; every
     * query and write in this bean goes through it.
     */
    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDetailsManager#persist(com.ericsson.ejb.LicenseDetails)
     */
    @Override
    public void persist(LicenseDetails transientInstance)
    {
        log.debug("persisting LicenseDetails instance");
        // Delegates straight to the EntityManager with no uniqueness check and no error logging,
        // so any persistence exception reaches the caller as thrown.
        entityManager.persist(transientInstance);
        log.debug("persist successful");
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDetailsManager#remove(com.ericsson.ejb.LicenseDetails)
     */
    @Override
    public void remove(LicenseDetails persistentInstance)
    {
        log.debug("removing LicenseDetails instance");
        entityManager.remove(persistentInstance);
        log.debug("remove successful");
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDetailsManager#merge(com.ericsson.ejb.LicenseDetails)
     */
    @Override
    public LicenseDetails merge(LicenseDetails detachedInstance)
    {
        log.debug("merging LicenseDetails instance");
        // The managed copy is returned; the argument itself stays detached, so callers must carry
        // on with the result.
        LicenseDetails result = entityManager.merge(detachedInstance);
        log.debug("merge successful");
        return result;
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDetailsManager#findById(long)
     */
    @Override
    public LicenseDetails findById(long id)
    {
        log.debug("getting LicenseDetails instance with id: " + id);
        // Yields null when no row has this id, as EntityManager.find does.
        LicenseDetails instance = entityManager.find(LicenseDetails.class, id);
        log.debug("get successful");
        return instance;
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDetailsManager#findAEDetailsForTitle(java.lang.String, java.lang.Long, java.lang.String, java.lang.String, java.lang.String)
     */
    public LicenseDetails findAEDetailsForTitle(String provider, Long titleId,
            String deliveryLocation, String platform, String device) throws ContractManagerValidationException
    {                
        // These stay null unless the names resolve, and their nullness later decides both which
        // filter fragment is used and whether the matching parameter is bound, so the two
        // decisions must stay in step.
        Device dbDevice = null;
        Platform dbPlatform = null;
        // The defaults match only details rows with no platform or device. A blank or unknown name
        // therefore searches the generic rows; for example, platform "" keeps " AND
        // details.platform is null".
        String platformQuery = " AND details.platform is null";
        String deviceQuery = " AND details.device is null";
        
        // If a platform name is given but findByName returns null, the query falls back to the
        // null-platform case.
        if (platform != null && platform.trim().length() > 0) {
        	dbPlatform = this.platformManager.findByName(platform);
        	if (dbPlatform != null) {
        		platformQuery = " AND details.platform = :platform";
        	}
        }
        // A device is looked up only within a resolved platform, by name and that platform's id.
        // When the platform is missing or unknown, the device argument is ignored, and a device
        // name not found for that platform also leaves the device-is-null fragment in place.
        if (dbPlatform != null && device != null && device.trim().length() > 0) {
        	dbDevice = this.deviceManager.findByNameAndPlatform(device, dbPlatform.getIdPlatform());
        	if (dbDevice != null) {
        		deviceQuery = " AND details.device = :device";
        	}
        }
        	
        // First attempt, the most specific: an active licence of this provider that lists the
        // title among its assets and whose effective-to-expiry range covers today. DISTINCT
        // collapses repeated rows the join over assets can yield for one details row.
        Query query = entityManager.createQuery( "SELECT distinct details from LicenseDetails details JOIN details.license.smAssets assets WHERE details.license.contentProvider = :provider  AND assets.id.idAsset = :titleId AND details.license.effectiveDate <= :currentDate AND details.license.expiryDate >= :currentDate AND details.license.active = :isActive AND details.deliveryLocation = :deliveryLocation" + platformQuery + deviceQuery );
        query.setParameter("provider", provider);
        // The asset id is compared as text, so titleId is converted with toString; titleId must
        // therefore not be null.
        query.setParameter("titleId", titleId.toString());
        // TemporalType.DATE binds only the date part, so a licence that starts or expires today
        // still matches.
        query.setParameter("currentDate", new Date(), TemporalType.DATE);
        query.setParameter("isActive", Boolean.TRUE);
        query.setParameter("deliveryLocation", deliveryLocation);
        // Platform and device are bound only when their fragment was added above, because binding
        // a name that is absent from the query text makes the query fail.
        if (dbPlatform != null) {
        	query.setParameter("platform", dbPlatform);        	
        }
        if (dbDevice != null) {
        	query.setParameter("device", dbDevice); 
        }
                
        try
        {
            
            // getSingleResult throws NoResultException on zero rows, which drives the fallback
            // below, and NonUniqueResultException on several rows, which the handler at the bottom
            // of this try catches.
            LicenseDetails details = (LicenseDetails) query.getSingleResult();
            log.debug("get successful");
            return details;
        } catch (NoResultException e)
        {
            // do further search if not found
                        
            query = entityManager.createQuery( "SELECT distinct details from LicenseDetails details JOIN details.license.smAssets assets WHERE details.license.contentProvider is null  AND assets.id.idAsset = :titleId AND details.license.effectiveDate <= :currentDate AND details.license.expiryDate >= :currentDate AND details.license.active = :isActive AND details.deliveryLocation = :deliveryLocation" + platformQuery + deviceQuery );
            // Second attempt: the same title match, but for licences with no content provider,
            // which is why no provider parameter is bound here.
            query.setParameter("titleId", titleId.toString());
            query.setParameter("currentDate", new Date(), TemporalType.DATE);
            query.setParameter("isActive", Boolean.TRUE);
            query.setParameter("deliveryLocation", deliveryLocation);
            if (dbPlatform != null) { 
            	query.setParameter("platform", dbPlatform);
            }
            if (dbDevice != null) {
            	query.setParameter("device", dbDevice);
            }
            try
            {
                LicenseDetails details = (LicenseDetails) query.getSingleResult();
                log.debug("get successful");
                return details;
            } catch (NoResultException e1)
            {
                // do further search if not found
                query = entityManager.createQuery( "SELECT details from LicenseDetails details WHERE details.license.contentProvider = :provider  AND details.license.allAssets = :allTitles AND details.license.effectiveDate <= :currentDate AND details.license.expiryDate >= :currentDate AND details.license.active = :isActive AND details.deliveryLocation = :deliveryLocation" + platformQuery + deviceQuery );
                // Third attempt: drops the title join and accepts any active licence of this
                // provider that is flagged as covering all assets.
                query.setParameter("provider", provider);
                query.setParameter("allTitles", Boolean.TRUE);
                query.setParameter("currentDate", new Date(), TemporalType.DATE);
                query.setParameter("isActive", Boolean.TRUE);
                query.setParameter("deliveryLocation", deliveryLocation);
                if (dbPlatform != null) { 
                	query.setParameter("platform", dbPlatform);
                }
                if (dbDevice != null) {
                	query.setParameter("device", dbDevice);
                }
                try
                {
                    LicenseDetails details = (LicenseDetails) query.getSingleResult();
                    log.debug("get successful");
                    return details;
                } catch (NoResultException e2)
                {
                    // do further search if not found
                    query = entityManager.createQuery( "SELECT details from LicenseDetails details WHERE details.license.contentProvider is null  AND details.license.allAssets = :allTitles AND details.license.effectiveDate <= :currentDate AND details.license.expiryDate >= :currentDate AND details.license.active = :isActive AND details.deliveryLocation = :deliveryLocation" + platformQuery + deviceQuery );
                    // Last attempt: an all-assets licence with no content provider; again no
                    // provider binding, since the query tests for null.
                    query.setParameter("allTitles", Boolean.TRUE);
                    query.setParameter("currentDate", new Date(), TemporalType.DATE);
                    query.setParameter("isActive", Boolean.TRUE);
                    query.setParameter("deliveryLocation", deliveryLocation);
                    if (dbPlatform != null) {
                    	query.setParameter("platform", dbPlatform);
                    }
                    if (dbDevice != null) {
                    	query.setParameter("device", dbDevice);
                    }
                    try
                    {
                        LicenseDetails details = (LicenseDetails) query.getSingleResult();
                        log.debug("get successful");
                        return details;
                    } catch (NoResultException e3) {
                        // All four searches found nothing, so the caller gets null rather than an
                        // exception.
                        return null;
                    } catch(NonUniqueResultException e3) 
                    {
                        // Each nested level has its own NonUniqueResultException handler, so an
                        // ambiguous match at any stage ends the search instead of falling through
                        // to a broader query.
                        handleDuplicates(e3);
                    }
                } catch(NonUniqueResultException e2)
                {
                    handleDuplicates(e2);
                }
            } catch(NonUniqueResultException e1)
            {
                handleDuplicates(e1);
            }
        } catch(NonUniqueResultException e)
        {
            handleDuplicates(e);
        }
       
        // Reached only after handleDuplicates, which always throws; Java still requires a return
        // on this path.
        return null;        
    }
    
    /**
     * Turns an ambiguous match into a validation failure that carries a fixed message plus the
     * persistence provider's own message; it never returns normally.
     */
    private void handleDuplicates(NonUniqueResultException e) throws ContractManagerValidationException
    {
        List<String> validationErrors = new ArrayList<String>();
        validationErrors.add("Duplicate Licenses associated with the asset!");
        validationErrors.add(e.getLocalizedMessage());
        throw new ContractManagerValidationException(validationErrors);
    }
    
}
