package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.ProgramImage;

import java.util.List;

/**
 * This interface is for CRUD operation of program-image part
 */
public interface IProgramImageManger {

    /**
     * get program images
     * @param modulePk It works together with the modulePassword to get images information,representing program uid
     * @param modulePassword  It works together with the modulePk to get images information,providerId
     * @return list of programImages
     */
    List<ProgramImage> getProgramImages(long modulePk, String modulePassword);
}
