package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entity.StationImage;

import java.util.List;

/**
 * This interface is for CRUD operation of station-image part
 */
public interface IStationImageManger {


    /**
     * get station images information, mainly for rest service (from: processor) to get image files
     * @param modulePk It works together with the modulePassword to get images information,representing station uid
     * @param modulePassword It works together with the modulePk to get images information,providerId
     * @return the list of ImageFile entity
     */
    List<ImageFiles> getStationImageFiles(long modulePk, String modulePassword);

    /**
     * get station images
     *
     * @param modulePk It works together with the modulePassword to get images information,representing station uid
     * @param modulePassword It works together with the modulePk to get images information,providerId
     * @return the list of Image entity
     */
    List<StationImage> getStationImages(long modulePk, String modulePassword );
}
