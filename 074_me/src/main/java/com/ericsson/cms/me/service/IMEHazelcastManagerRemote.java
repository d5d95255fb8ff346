/*
 * Remote EJB view of the Hazelcast manager operations; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Remote;

@Remote
public interface IMEHazelcastManagerRemote extends IMEHazelcastManager {

}
