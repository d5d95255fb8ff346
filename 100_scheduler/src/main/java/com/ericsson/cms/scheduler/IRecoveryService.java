package com.ericsson.cms.scheduler;

import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.Serializable;

/**
 * Provides a recovery service that keeps serializable objects
 * under keys in a transient container.
 */
public interface IRecoveryService {

	/**
	 * Returns true iff the recovery service is in the state 
	 * of reconstituting its internal data from previously
	 * stored data.
	 * @return true for if the service is in the middle of "recovering"
	 */
	boolean isRecovering();
	
	/**
	 * Returns serializable object from the transient container under the given key
	 * @param sKey The key in the transient container
	 * @return previously serialized object, or null if not available
	 * @throws ClassNotFoundException if the class is not known to Java
	 */
    Serializable get(String sKey) throws ClassNotFoundException;
	
	/**
	 * Saves the given object to the internal transient container under the key.
	 * @param sKey the key with which to hash the data 
	 * @param data Object to be serialized
	 * @throws InvalidClassException if the serialization does not work
	 * @throws NotSerializableException if the serialization does not work
	 */
    void save(String sKey, Serializable data) throws InvalidClassException, NotSerializableException;

	/**
	 * Deletes the object stored under the given key from the transient container
	 * @param sKey The key to be deleted
	 */
    void delete(String sKey);
    
    /**
     * Deletes all data from the recovery service
     */
    void deleteAll();
	
	/**
	 * Clears up the RecoveryService
	 */
	void markDone();
}
