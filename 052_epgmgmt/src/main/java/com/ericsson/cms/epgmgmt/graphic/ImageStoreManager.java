/*
 * Exposes one image store and whether its service is ready.
 */
package com.ericsson.cms.epgmgmt.graphic;

public interface ImageStoreManager {
	boolean isServiceReady();

	ImageStore getImageStore();
}
