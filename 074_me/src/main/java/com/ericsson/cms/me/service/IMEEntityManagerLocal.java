/*
 * Local EJB view of the entity manager operations; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Local;

@Local
public interface IMEEntityManagerLocal extends IMEEntityManager {

}
