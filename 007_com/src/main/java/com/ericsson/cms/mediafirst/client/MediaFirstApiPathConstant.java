/*
 * Holds property names, not paths; the REST client resolves each one against its resource's
 * configuration to get the actual path.
 */
package com.ericsson.cms.mediafirst.client;

public class MediaFirstApiPathConstant {

	/**
	 * The resolved value is a format template whose two placeholders take the title id and then
	 * the image name.
	 */
	public static final String PATH_TEMPLATE_UPDATE_IMAGE = "mediafirst.api.update.image.template";
	public static final String PATH_CREATE_TITLE = "mediafirst.api.create.file";
	public static final String PATH_GET_INGEST_STATUS = "mediafirst.api.get.ingest.status";
	public static final String PATH_DELETE_TITLE = "mediafirst.api.delete.title";
	public static final String SUBPATH_INGEST_STATUS = "mediafirst.api.ingest.status.subpath";
	public static final String INGEST_STATUS_QUEUE = "mediafirst.api.ingest.status.queue";
}
