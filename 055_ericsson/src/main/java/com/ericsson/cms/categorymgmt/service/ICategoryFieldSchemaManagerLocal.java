package com.ericsson.cms.categorymgmt.service;

import javax.ejb.Local;

/**
 * The local view of the CategoryFieldSchemaManager bean (cms/CategoryFieldSchemaManager/local).
 */
@Local
public interface ICategoryFieldSchemaManagerLocal extends ICategoryFieldSchemaManager {
}
