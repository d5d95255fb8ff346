/*
 * Contract for resolving a typed service object from its lookup name.
 */
package com.ericsson.cms.prepack.ejbservices.factory;

public interface IEjbServiceFactory {

	 <E> E getEjbService(String jndiName, Class<E> clazz);
	
}
