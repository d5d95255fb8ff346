/*
 * Local EJB view of the Hazelcast manager operations; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Local;

@Local
public interface IMEHazelcastManagerLocal extends IMEHazelcastManager {

}
