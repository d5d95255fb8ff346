/*
 * Serves EPG format metadata by wrapping each lookup on the injected manager in a Callable that
 * runs through one shared ServiceExecutor. Each query passes the executor an error text and an
 * operation label. The list lookup turns a null or empty result into a new empty list. The two
 * single-format lookups throw a not-found response when the manager returns null. The manager
 * setter must run before any query, since every Callable reads that field.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * class for: EpgFormat data access service
 */

public class EPGMetadataService implements IEPGMetadataService {

    /** Sets the epgMetadataManager object */
    private IEPGMetadataManager epgMetadataManager;

    /**
     * One executor per service instance is shared by all three queries; each call passes an error
     * message, a label naming the operation, and the Callable to run.
     */
    private final ServiceExecutor executor = new ServiceExecutor();

    /**
     * Get Service data manager object by dependency injection.
     *
     * @param epgMetadataManager
     *            {@link IEPGMetadataManager EPG Metadata Object}
     */
    @Autowired
    @Required
    public void setEpgMetadataManager(final IEPGMetadataManager epgMetadataManager) {
        this.epgMetadataManager = epgMetadataManager;
    }


    @Override
    public List<EpgFormat> getAllSupportedEpgFormatDetials() {
        return executor.executeQuery(" - Internal exception found while retrieving Supported EPG Format details.",
                "getAllSupportedEpgFormatDetials()", new Callable<List<EpgFormat>>() {
            @Override
            public List<EpgFormat> call() {
                List<EpgFormat> supportedEpgFormats = epgMetadataManager.getAllEpgFormatDetails();
                // Null and empty results are both replaced, so callers always get a non-null list,
                // and an empty result comes back as a fresh list rather than the manager's own.
                if (supportedEpgFormats == null || supportedEpgFormats.size() == 0) {
                    supportedEpgFormats = new ArrayList<EpgFormat>();
                }
                return supportedEpgFormats;
            }
        });
    }

    @Override
    public EpgFormat getActivatedEpgFormatDetailbyName(final String name, final String type) {
        return executor.executeQuery(" - Internal exception found while retrieving Supported EPG Format details.",
                "getEpgFormatDetailsbyName(String)", new Callable<EpgFormat>() {
            @Override
            public EpgFormat call() {
                // The type text is mapped to a plugin type enum before the lookup.
                EpgFormat epgFormat = epgMetadataManager.getActivatedEpgFormatDetailbyName(name, EPGPluginTypeEnum.getPluginType(type));
                if (epgFormat == null) {
                    throw RestResponseWrapper.responseNotFound("EpgFormat Details Not Found.");
                }
                return epgFormat;
            }
        });
    }

    @Override
    public EpgFormat getEpgFormatDetails(final String id) {
        return executor.executeQuery(" - Internal exception found while retrieving Supported EPG Format details.",
                "getEpgFormatDetails(long)", new Callable<EpgFormat>() {
            @Override
            public EpgFormat call() {
                EpgFormat epgFormat = epgMetadataManager.getEpgFormatDetailbyId(id);
                if (epgFormat == null) {
                    // A missing id ends the call with a not-found error thrown out of the
                    // Callable, rather than returning null to the caller.
                    throw RestResponseWrapper.responseNotFound("EpgFormat Details Not Found.");
                }
                return epgFormat;
            }
        });
    }
}
