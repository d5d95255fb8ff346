/*
 * Remote EJB view of the metadata enhancement service; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Remote;

@Remote
public interface IMEManagerRemote extends IMEManager {

}
