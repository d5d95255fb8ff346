package com.ericsson.cms.sites.core;

import javax.ejb.Remote;

/**
 * Provides Site Management functions.
 * 
 */
@Remote
public interface ISiteManagerRemote extends ISiteManager {
}
