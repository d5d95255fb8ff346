/*
 * Remote EJB view of the entity manager operations; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Remote;

@Remote
public interface IMEEntityManagerRemote extends IMEEntityManager {

}
