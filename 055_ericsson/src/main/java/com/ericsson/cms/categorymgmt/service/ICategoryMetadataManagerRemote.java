package com.ericsson.cms.categorymgmt.service;

import javax.ejb.Remote;

/**
 * The remote view of the CategoryMetadataManager bean (cms/CategoryMetadataManager/remote).
 */
@Remote
public interface ICategoryMetadataManagerRemote extends ICategoryMetadataManager {
}
