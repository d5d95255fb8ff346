/*
 * Declares the MediaFirst title operations: create, image update and delete, each returning a
 * MediaFirstResponse.
 */
package com.ericsson.cms.mediafirst.client;

public interface IMediaFirstApiFeature {

	MediaFirstResponse createTitle(String fileName, String metadata) throws Exception;

	MediaFirstResponse updateTitleImage(String titleId, String imageName, String imagePath) throws Exception;

	MediaFirstResponse deleteTitle(String titleId) throws Exception;
	
	
}
