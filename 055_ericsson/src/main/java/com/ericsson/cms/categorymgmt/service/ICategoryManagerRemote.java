package com.ericsson.cms.categorymgmt.service;

import javax.ejb.Remote;

/**
 * The remote view of the CategoryManager bean (cms/CategoryManager/remote).
 */
@Remote
public interface ICategoryManagerRemote extends ICategoryManager {
}
