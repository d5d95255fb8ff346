package com.ericsson.cms.mediafirst.client;

/**
 * Keys to look up in configuration; the values live in property files, not here.
 */
public class MediafirstPropertiesConstants {

	private MediafirstPropertiesConstants() {

	}

	/** This constant is used to store the active site of the mediafirst certification */
	public static final String MF_CERT_ACTIVE_SITE = "mediafirst.certification.active.site";

	/** This constant is used to store the suffix of certificate file path */
	public static final String MF_CERT_FILE_SUFFIX = ".certificate";

	/** This constant is used to store the suffix of certificate file password */
	public static final String MF_CERT_FILE_PASSWORD_SUFFIX = ".certificate.password";

	/** This timeout is used to check the restarting status of mediafirst title,
	 * when waiting for mediafirst to restart the title
	 */
	public static final String MF_QUERY_TITLE_STATUS_TIMEOUT = "mediafirst.query.title.status.timeout.seconds";

	/** This timeout is used to indicate the starttime of restarting a mediafirst title */
	public static final String MF_QUERY_TITLE_STATUS_STARTTIME_OFFSET = "mediafirst.query.title.status.starttime.offset.seconds";

	/** This timeout is used to indicate the frequency of re-checking the status of
	 * the restarting mediafirst title
	 */
	public static final String MF_QUERY_TITLE_STATUS_FREQUENCY = "mediafirst.query.title.status.frequency.seconds";

	/** A constant used to refresh the mediafirst token of
	 * each retry of making HTTP client request
	 */
	public static final String MEDIAFIRST_TOKEN_REFRESH_TIME_SECONDS = "mediafirst.token.refresh.time.seconds";

	/** Property constant used to configure the number of lines of raw
	 * http response sent back from mediafirst shown in the log file.
	 */
	public static final String MF_UPLOAD_AGENT_DETAILED_FAILURE_LOG_LINE_NUM = "mediafirst.upload.agent.detailed.failure.log.line.num";

	/** This constant is used to store the valid restriction values of offer defined in mediafirst */
	public static final String MF_OFFER_VALID_RESTRICTION_VALUE = "mediafirst.offer.valid.restriction.values";

	/** This constant is used to store the TV3 tenantId defined in mediafirst */
    public static final String MF_TV3_TENANTID = "mediafirst.tv3.tenantId";

    /** This constant is used to store the suffix of keyframe file path */
    public static final String MF_KEYFRAMES_SUFFIX = "mediafirst.keyframes.suffix";

    /** This constant indicate the small keyframe max width. */
    public static final String MF_KEYFRAMES_SMALL_MAX_WIDTH = "mediafirst.keyframes.small.max.width";

    /** This constant indicate the medium keyframe max width. */
    public static final String MF_KEYFRAMES_MEDIUM_MAX_WIDTH = "mediafirst.keyframes.medium.max.width";

}
