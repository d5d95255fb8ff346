/*
 * Calls the MediaFirst REST API for one server and resource, building JSON requests that carry a
 * token fetched per resource and whose paths come from per-resource properties. Title creation,
 * image upload and deletion return a MediaFirstResponse built from the HTTP reply. Deletion first
 * probes the title's ingest status and, after a successful delete, polls that status until the
 * server reports the title missing. Ingest-status queries page through results with a skip token
 * and gather them into one list. A heartbeat sends a HEAD request to the base path.
 */
package com.ericsson.cms.mediafirst.client;

import com.ericsson.cms.mediafirst.adaptor.MediaFirstAdaptorException;
import com.ericsson.cms.mediafirst.entity.CreateTitleRequest;
import com.ericsson.cms.mediafirst.entity.IngestStatusResponse;
import com.ericsson.cms.mediafirst.entity.IngestStatusesPaginatedResponse;
import com.ericsson.cms.mediafirst.token.MediaFirstTokenService;
import com.ericsson.cms.mediafirst.util.JsonUtil;
import com.ericsson.cms.mediafirst.util.MediaFirstApiResponseConvertor;
import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.WebResource.Builder;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class MediaFirstRestClient extends RestClientBase implements
		IMediaFirstApiFeature {
	public static final Logger logger = Logger
			.getLogger(MediaFirstRestClient.class);

	/**
	 * Sent as the $top query parameter, so each ingest-status page asks for at most 100 records.
	 */
	private static final String RETURN_RECORD_CNT_PER_REQUEST = "100";
	/**
	 * Prefix of the Authorization header; createRequest wraps the token in double quotes, so token
	 * abc gives OAUTH2 access_token="abc".
	 */
	private static final String MF_TOKEN_PREFIX = "OAUTH2 access_token=";
	/**
	 * Seconds slept between ingest-status probes while waiting for a deleted title to disappear.
	 */
	private static final int GET_STATUS_INTERVAL_SEC = 10;

	private String mediaFirstResourceName;
	/**
	 * Server and resource name joined by an underscore, the same form the single-argument
	 * constructor splits.
	 */
	private String key;

	/**
	 * MediaFirstRestClient takes string with server address and resource name
	 * separated by an underscore. 
	 * e.g. http://server.example_TestResource.
	 * 
	 * @param key
	 * @throws MediaFirstAdaptorException
	 */
	public MediaFirstRestClient(String key) throws MediaFirstAdaptorException {
		// Only the first two underscore-separated pieces are used: "a_b_c" yields server "a" and
		// resource "b", and a key without an underscore throws ArrayIndexOutOfBoundsException.
		this(key.split("_")[0], key.split("_")[1]);
	}

	public MediaFirstRestClient(String mediaFirstServer, String mediaFirstResourceName)
			throws MediaFirstAdaptorException {
		super(mediaFirstServer);
		this.mediaFirstResourceName = mediaFirstResourceName;
		logger.debug("server:" + mediaFirstServer + ", resource:"
				+ mediaFirstResourceName);
		// Rebuilt from the parts, so a key "a_b_c" passed to the single-argument constructor is
		// stored as "a_b".
		key = mediaFirstServer + "_" + mediaFirstResourceName;
	}

	public String getKey() {
		return key;
	}

	public String getMediaFirstResourceName() {
		return mediaFirstResourceName;
	}

	/**
	 * Builds a JSON request for the path under the base resource; getToken is called on every
	 * build, so each request depends on token retrieval succeeding.
	 */
	protected Builder createRequest(String api) throws Exception{
		logger.info("Path:" + api);
		return webResource.path(api).accept(MediaType.APPLICATION_JSON)
				.type(MediaType.APPLICATION_JSON)
				.header("Authorization", MF_TOKEN_PREFIX + "\"" + getToken(mediaFirstResourceName) + "\"");
	}
	
	/**
	 * Same as the single-path form, with the given parameters appended as the query string.
	 */
	protected Builder createRequest(String api, MultivaluedMap<String, String> params) throws Exception {
		logger.info("Path:" + api);
		return webResource.path(api).queryParams(params).accept(MediaType.APPLICATION_JSON)
				.type(MediaType.APPLICATION_JSON)
				.header("Authorization", MF_TOKEN_PREFIX + "\"" + getToken(mediaFirstResourceName) + "\"");
	}

	@Override
	public MediaFirstResponse createTitle(String fileName, String metadata) throws Exception {
		
		// The request entity is serialized to JSON, posted to the configured create path, and the
		// reply is converted without further status checks.
		CreateTitleRequest createTitleRequest = new CreateTitleRequest(fileName, metadata);
		String bodyJson = JsonUtil.objectToJson(createTitleRequest);
		logger.debug("Create Title with metadata: " + bodyJson);
		
		Builder builder= createRequest(getApiString(MediaFirstApiPathConstant.PATH_CREATE_TITLE));
		ClientResponse response = builder.post(ClientResponse.class, bodyJson);
		return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
	}

	@Override
	public MediaFirstResponse updateTitleImage(String titleId, String imageName, String imagePath) throws Exception {
		String updateImageUrl = String.format(getApiString(MediaFirstApiPathConstant.PATH_TEMPLATE_UPDATE_IMAGE), titleId, imageName);
		logger.debug("Update Image with Url: " + updateImageUrl);
		
		Builder builder= createRequest(updateImageUrl);
		// Replaces the JSON content type set by createRequest with image/png or image/jpeg, so the
		// PUT body is sent as raw image bytes.
		setContentTypeHeader(builder, imagePath);
		ClientResponse response = builder.put(ClientResponse.class, readFileAsByteArray(imagePath));
		return MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
	}

	/**
	 * Read the jpg or png file into byte array
	 * 
	 * @param fileStr
	 * @return
	 * @throws IOException
	 */
	private byte[] readFileAsByteArray(String fileStr) throws IOException {
		// The buffer is sized from available() and filled by one read; the stream is closed
		// quietly in finally even when the read throws.
		BufferedInputStream bs = null;
		byte[] data = null;
		try {
			bs = new BufferedInputStream(new FileInputStream(new File(fileStr)));
			data = new byte[bs.available()];
			bs.read(data);
		} finally {
			IOUtils.closeQuietly(bs);
		}
		return data;
	}

	private static void setContentTypeHeader(Builder builder, String filePath) {
		String imageType = parseImageType(filePath);
		builder.type(new MediaType("image", imageType));
	}

	/**
	 * Matches the lowercased suffix "png" without a dot: "logo.PNG" gives png, while "logo.gif" or
	 * "a.jpg" give jpeg.
	 */
	private static String parseImageType(String filePath) {
		// default value is jpeg
		return filePath.toLowerCase().endsWith("png")? "png" : "jpeg";
	}

	@Override
	public MediaFirstResponse deleteTitle(String titleId) throws Exception {
		// A 404 counts as already deleted and returns success with the server's message plus a
		// suffix; any other unsuccessful status returns failure with the server's message, and no
		// delete is sent.
		ClientResponse titleExistsResponse = isTitleExists(titleId);
		String responseEntity = titleExistsResponse.getEntity(String.class);
		if(titleExistsResponse.getStatus() == ClientResponse.Status.NOT_FOUND.getStatusCode()){
			responseEntity += ". The title is not found, assume it is already deleted.";
			return new MediaFirstResponse(true, responseEntity);
		}else if(!MediaFirstApiResponseConvertor.isSucessfulResponse(titleExistsResponse.getStatus())){
			return new MediaFirstResponse(false, responseEntity);
		}
		
		// The title id is appended directly to the configured delete path, so that property must
		// end with the separator the API expects.
		Builder builder = createRequest(getApiString(MediaFirstApiPathConstant.PATH_DELETE_TITLE) + titleId);
		ClientResponse response = builder.delete(ClientResponse.class);
		MediaFirstResponse mediaFirstResponse = MediaFirstApiResponseConvertor.buildMediaFirstResponse(response);
		
		// A failed delete is returned as is, without waiting for the title to disappear.
		if(!mediaFirstResponse.getResult()){
			return mediaFirstResponse;
		}
		
		// Blocks until the status lookup returns NOT_FOUND, so a successful delete returns only
		// once the title is gone; it fails once the title status query timeout has passed.
		waitUntilTitleDeleted(titleId);
		
		return mediaFirstResponse;
	}

	private void waitUntilTitleDeleted(String titleId) throws Exception {
		// Deadline in wall-clock milliseconds: a 120-second timeout read at 1,000,000 ms gives
		// 1,120,000.
		long timeoutSeconds = MediaFirstProperties.getLongProperty(mediaFirstResourceName, MediaFirstProperties.MF_QUERY_TITLE_STATUS_TIMEOUT);
		long waitTimeout = System.currentTimeMillis() + timeoutSeconds * 1000L;
		ClientResponse titleExistsResponse = isTitleExists(titleId);
		// If the request for the titleId is returned with NOT_FOUND status, consider the titleId is deleted
		while(titleExistsResponse.getStatus() != ClientResponse.Status.NOT_FOUND.getStatusCode()) {
			// Each response is closed before the next probe so its connection is released; the
			// timeout message still reads the status of that closed response.
			titleExistsResponse.close();
			// The deadline is checked only before a re-probe, and each probe is followed by a
			// 10-second sleep, so the timeout can be exceeded by about one probe plus one sleep.
			if (System.currentTimeMillis() > waitTimeout) {
				throw new MediaFirstAdaptorException(String.format("The title %s is still found %d seconds after its deletion, status: %d",
						titleId, timeoutSeconds, titleExistsResponse.getStatus()));
			}
			titleExistsResponse = isTitleExists(titleId);
			logger.debug(titleExistsResponse.toString());
			MediaFirstUtil.sleepSliently(GET_STATUS_INTERVAL_SEC);
		} 
		titleExistsResponse.close();
	}
	
	/**
	 * Each page's skip token feeds the next request, and the loop stops when a page returns no
	 * token; a non-OK page returns null, so the list then holds only the pages read before it.
	 */
	public List<IngestStatusResponse> getTitlesByIngestStatus(String status, String fromUtc) throws Exception {
		logger.debug(String.format("start query status: [status=%s, startUtc=%s]", status, fromUtc));
		List<IngestStatusResponse> ingestStatusResponseList= new ArrayList<IngestStatusResponse>(1000);
		String skipToken = null;
		int part = 1;
		do{
			logger.debug("part: " + part);
			skipToken = getTitlesByIngestStatus(status, fromUtc, skipToken, ingestStatusResponseList);
			part ++;
		}while(StringUtil.isNotEmpty(skipToken));
		logger.debug(String.format("end query status: count=%d", ingestStatusResponseList.size()));
		return ingestStatusResponseList;
	}
	
	
	/**
	 * Appends one page to the caller's list and returns the skip token for the next page, or null
	 * on a non-OK status.
	 */
	private String  getTitlesByIngestStatus(
			String status, String fromUtc, String skipToken, 
			List<IngestStatusResponse> ingestStatusResponseList) throws Exception {
		
		MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
		queryParams.add("status", status);
		queryParams.add("startDate", fromUtc);
		
		// The query window ends at now plus the title-status timeout, so a 600-second timeout sets
		// endDate ten minutes ahead of the current time.
		long waitTimeoutUtc = System.currentTimeMillis() + MediaFirstProperties.getLongProperty(
				mediaFirstResourceName, "mediafirst.query.title.status.timeout.seconds") * 1000L;
		String toUtc = MediaFirstUtil.convetToUtcStr(waitTimeoutUtc);
		queryParams.add("endDate", toUtc);
		queryParams.add("$top", RETURN_RECORD_CNT_PER_REQUEST);
		// $skipToken is sent only from the second page on, when the previous page returned one.
		if (StringUtil.isNotEmpty(skipToken)) {
			queryParams.add("$skipToken", skipToken);
		}
		MediaFirstUtil.display(logger, queryParams);
		
		Builder builder= createRequest(getApiString(MediaFirstApiPathConstant.INGEST_STATUS_QUEUE), queryParams);
		ClientResponse clientResponse = builder.get(ClientResponse.class);
		
		logger.debug("mediafirst rest client key:" + key);

		if (clientResponse.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
			logger.error("Fails to query title status. MediaFirst return code: " + clientResponse.getStatus());
			return null;
		}
		
		String bodyStr = clientResponse.getEntity(String.class);
		logger.debug("ingest-queue response body:" + bodyStr);
		ObjectMapper objecMapper = new ObjectMapper();
		// A new Jackson mapper is made per page; a body that does not map throws out of the whole
		// pagination.
		IngestStatusesPaginatedResponse isResp = objecMapper.readValue(bodyStr, IngestStatusesPaginatedResponse.class);
		
		MediaFirstUtil.display(logger, isResp);
		ingestStatusResponseList.addAll(isResp.getTitles());
		return isResp.getSkipToken();
	}

	/**
	 * Path is the status prefix, the title id and the status subpath, all from properties; the raw
	 * response is returned, so callers release it by reading its entity or closing it.
	 */
	public ClientResponse isTitleExists(String titleId) throws Exception {
		String path = getApiString(MediaFirstApiPathConstant.PATH_GET_INGEST_STATUS);
		path += titleId;
		path += getApiString(MediaFirstApiPathConstant.SUBPATH_INGEST_STATUS);
		Builder builder = createRequest(path);
		
		return builder.get(ClientResponse.class);
	}

	protected String getToken(String resourceName) throws Exception {
		return MediaFirstTokenService.getToken(resourceName);
	}

	/**
	 * Resolves a property name from MediaFirstApiPathConstant to its value for this client's
	 * resource.
	 */
	private String getApiString(String name) throws ObjectLoadingException {
		return MediaFirstProperties.getStringProperty(mediaFirstResourceName, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MediaFirstRestClient)) {
			return false;
		}
		MediaFirstRestClient testingObj = (MediaFirstRestClient) obj;
		// Clients are equal when their keys and resource names match, which covers both server and
		// resource.
		return key.equals(testingObj.getKey())
				&& mediaFirstResourceName.equals(testingObj
						.getMediaFirstResourceName());
	}
	
	public void heartbeat() throws Exception{
		String url = "";
		// The empty path addresses the base resource; any exception from the HEAD call is logged
		// and rethrown as MediaFirstAdaptorException.
		WebResource.Builder headRequest = createRequest(url);
		try{
			headRequest.head();
		} catch(Exception e){
			logger.error("Checking heartbeat, received invalid response from MediaFirst: " + e.getLocalizedMessage());
			throw new MediaFirstAdaptorException("Checking heartbeat, received invalid response from MediaFirst: " + e.getLocalizedMessage(), e);
		}
		
		logger.debug("Checking heartbeat, remote MediaFirst is alive.");
	}
}
