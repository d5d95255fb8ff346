/*
 * Local EJB view of the metadata enhancement service; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Local;

@Local
public interface IMEManagerLocal extends IMEManager {

}
