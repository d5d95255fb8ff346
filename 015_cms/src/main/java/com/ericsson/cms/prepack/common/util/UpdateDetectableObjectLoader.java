package com.ericsson.cms.prepack.common.util;

/**
 * Caches one object and rebuilds it only when isLoadObject says so. Access is not synchronized, so
 * concurrent callers can load at the same time.
 */
public abstract class UpdateDetectableObjectLoader<T> {

	protected T object;

	public UpdateDetectableObjectLoader() {
		super();
	}

	/**
	 * return the object hold inside the loader, updated and cleaned if necessary
	 * 
	 * @return
	 * @throws ObjectLoadingException
	 */
	public T getObject() throws ObjectLoadingException {
		if (isLoadObject()) {
			T oldObject = object;
			// If loadObject throws, the old object stays and postObjectUpdated is not called.
			object = loadObject();
			postObjectUpdated(oldObject, object);
		}
		return object;
	}

	protected abstract boolean isLoadObject();

	protected abstract T loadObject() throws ObjectLoadingException;

	protected void postObjectUpdated(T oldObject, T newObject) {
	}

}
