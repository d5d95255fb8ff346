package com.ericsson.cms.service.api.content;

import com.ericsson.cms.service.api.AbstractClient;
import com.ericsson.cms.service.api.ResponseEntity;
import com.ericsson.cms.service.api.exception.RequestException;
import com.ericsson.cms.service.api.exception.ResourceNotFoundRequestException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * The ContentServerClient is to interact with the Content Server, which
 * provides the APIs to upload and get the files, and the WPCL APIs.
 */
public class ContentServerClient extends AbstractClient {
	private static final String SPACE_SEGMENT_URLENCODED = "%20";
	private static final String SPACE_FORM_URLENCODED = "\\+";
	
	static final String PARAM_RESPONSE_TYPE = "responseType";
	static final String RESPONSE_TYPE_BASE64 = "BASE64";

	public ContentServerClient() {
		baseURL = ContentServerUtil.getContentServerURL();
	}
	
	/**
	 * Get the content for the specified content path. The content path is 
	 * the full path(not encoded) of the file; each path segment is encoded here.
	 * 
	 * For example: /var/www/users/user123/apps/projects/My Project/doc.txt
	 * It will be encoded as /var/www/users/user123/apps/projects/My%20Project/doc.txt 
	 * 
	 * @param contentPath
	 * @return
	 */
	public String getFileContent(String contentPath) {
		String fullUrl = String.join("/", baseURL, getEncodedContentPath(contentPath));
		ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
		validateResponse(entity, fullUrl);
		return entity.getBody();
	}

	public String getFileContentWithRetry(String contentPath) {
		String fullUrl = String.join("/", baseURL, getEncodedContentPath(contentPath));
		// Use this parameter to change the behavior of content server.
		fullUrl += "?checkFileExisting=true";

		ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
		validateResponse(entity, fullUrl);
		return entity.getBody();
	}
	
	public byte[] getFileContentAsBytes(String contentPath) {
		String fullUrl = String.join("/", baseURL, getEncodedContentPath(contentPath));
		ResponseEntity entity = sendHttpGetRequestReturnBytes(fullUrl, null);
		validateResponse(entity, fullUrl);
		return entity.getBytes();
	}

	/**
	 * Get the image as a byte array for the specified content path.
	 * 
	 * @param contentPath
	 * @return
	 */
	public byte[] getImageFileContent(String contentPath) {
		String url = new StringBuilder(getEncodedContentPath(contentPath))
				.append("?")
				.append(PARAM_RESPONSE_TYPE)
				.append("=")
				.append(RESPONSE_TYPE_BASE64)
				.toString();
		String fullUrl = String.join("/", baseURL, url);
		ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
		validateResponse(entity, fullUrl);
		return decodeImageContent(entity.getBody());
	}

	 /**
     * Save the specified base64 image content to the contentpath
     * @param filePath
     * @param base64ImageContent
     */
    public void saveBase64ImageContent(String filePath, String base64ImageContent) {
        String fullUrl = baseURL + "/fileuploader/base64ImageUpload?path=" + getEncodedContentPath(filePath);
		ResponseEntity entity = sendHttpPostRequest(fullUrl, base64ImageContent, null);
		validateResponse(entity, fullUrl);
	}

	/**
	 * URL encode and join the contentPath
	 * 
	 * @param contentPath
	 * @return
	 */
	protected String getEncodedContentPath(String contentPath) {
		try {
			String[] dirs = contentPath.split("/");

			for (int i = 0; i < dirs.length; i++) {
				dirs[i] = URLEncoder.encode(dirs[i], "utf-8");
			}
			return String.join("/", dirs).replaceAll(SPACE_FORM_URLENCODED, SPACE_SEGMENT_URLENCODED);
		} catch (UnsupportedEncodingException e) {
			throw new RequestException("failed to encode the contentPath: " + contentPath, e);
		}
	}

	private void validateResponse(ResponseEntity entity, String uri) {
		if (entity.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
			throw new ResourceNotFoundRequestException(uri);
		}
		validateResponse(entity);
	}
	
	
	/**
	 * Invoke the FileManager WPCL service.
	 * @param uID
	 * @param params
	 * @return
	 */
	public Map<String, String> invokeFileManager(String uID, Map<String, String> params) {
		String fullURL = String.join("/", baseURL, "filemanager/services/FileSubsystemWebservice");
		return sendWPCLRequest(fullURL, uID, params);
	}
	
	/**
	 * Invoke the ImageMagick WPCL service.
	 * @param uID
	 * @param params
	 * @return
	 */
	public Map<String, String> invokeImageMagick(String uID, Map<String, String> params) {
		String fullURL = String.join("/", baseURL, "imagemagick/services/ImageMagickWebService");
		return sendWPCLRequest(fullURL, uID, params);
	}
	
	/**
	 * Invoke the FFMpeg WPCL service.
	 * @param uID
	 * @param params
	 * @return
	 */
	public Map<String, String> invokeFFmpeg(String uID, Map<String, String> params) {
		String fullURL = String.join("/", baseURL, "ffmpeg/services/FfmpegWebservice");
		return sendWPCLRequest(fullURL, uID, params);
	}

	public static class ContentServerClientBuilder extends AbstractClientBuilder<ContentServerClientBuilder, ContentServerClient> {

		@Override
		public ContentServerClient build() {
			ContentServerClient contentServer = new ContentServerClient();
			if (baseURL != null) {
				contentServer.setBaseURL(baseURL);
			}
			contentServer.setAccessToken(accessToken);
			contentServer.setPassword(password);
			contentServer.setUserName(userName);
			contentServer.setSocketTimeOut(socketTimeOut);
			contentServer.setConnectionTimeOut(connectionTimeOut);
			contentServer.setConnectionRequestTimeOut(connectionRequestTimeOut);
			return contentServer;
		}
	}
	
}
