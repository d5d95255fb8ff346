package com.ericsson.cms.categorymgmt.service;

import javax.ejb.Local;

/**
 * The local view of the CategoryManager bean (cms/CategoryManager/local).
 */
@Local
public interface ICategoryManagerLocal extends ICategoryManager {
}
