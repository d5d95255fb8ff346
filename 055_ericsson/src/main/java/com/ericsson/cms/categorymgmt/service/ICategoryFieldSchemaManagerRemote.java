package com.ericsson.cms.categorymgmt.service;

import javax.ejb.Remote;

/**
 * The remote view of the CategoryFieldSchemaManager bean (cms/CategoryFieldSchemaManager/remote).
 */
@Remote
public interface ICategoryFieldSchemaManagerRemote extends ICategoryFieldSchemaManager {
}
