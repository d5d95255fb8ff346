package com.ericsson.cms.categorymgmt.service;

import javax.ejb.Local;

/**
 * The local view of the CategoryMetadataManager bean (cms/CategoryMetadataManager/local).
 */
@Local
public interface ICategoryMetadataManagerLocal extends ICategoryMetadataManager {
}
