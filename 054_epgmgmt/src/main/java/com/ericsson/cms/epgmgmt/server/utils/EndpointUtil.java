/*
 * Converts endpoints between the stored entity and the UI model. The entity's ftps type appears in
 * the UI as ftp with the sslFtp flag set, and that flag turns it back into ftps on save. HTTP
 * headers live on the entity as a JSON string and in the UI as a string map. Saving also drops
 * settings that do not apply to the chosen type, such as retry values outside FTP types and the
 * unused SFTP credential.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EndpointAuthType;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointAuthenticationType;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class EndpointUtil {

	private EndpointUtil() {

	}

	/**
	 * Null gives null. A null auth type, auth key or authentication type becomes an empty string,
	 * and a null seqOrder leaves the UI model's default.
	 */
	public static UIEndPoint convertEndpoint(Endpoint endpoint) {
		if(endpoint == null) {
			return null;
		}
		
		UIEndPoint ep = new UIEndPoint();
		ep.setId(endpoint.getId());
		ep.setUserName(endpoint.getUserName());
		ep.setPassword(endpoint.getPassword());

		ep.setServerIp(endpoint.getServerIp());
		ep.setPort(endpoint.getPort());
		ep.setFileName(endpoint.getFileName());
		ep.setFolder(endpoint.getFolder());
		ep.setSecure(endpoint.isSecure());
		ep.setFileCheck(endpoint.getDoneFile());
		// Compared by enum name ignoring case, so only the ftps schema is folded into ftp here.
		if(endpoint.getEndpointType().name().equalsIgnoreCase("ftps")){
			ep.setEndpointType(EndpointSchemaEnum.ftp.name());
			ep.setSslFtp(true);
		}else {
			ep.setEndpointType(endpoint.getEndpointType().name());
		}
		ep.setRetryCount(endpoint.getRetryCount());
		ep.setRetryInterval(endpoint.getRetryInterval());
		ep.setFileNameMatcher(endpoint.getFileNameMatcher());
		ep.setAuthType(endpoint.getAuthType() == null? "" : endpoint.getAuthType().name());
		ep.setAuthKey(endpoint.getAuthKey() == null? "" : endpoint.getAuthKey());
		ep.setBinary(endpoint.isBinary());
		ep.setPassiveMode(endpoint.isPassiveMode());
		ep.setToleranceErrorForExport(endpoint.isContinueExport());
		ep.setAppendTimestamp(endpoint.isAppendTimestamp());
		ep.setCleanSourceFile(endpoint.isCleanSourceFile());
		
		if(endpoint.getSeqOrder() != null){
			ep.setSeqOrder(endpoint.getSeqOrder());
		}
		
		ep.setHttpUrl(endpoint.getHttpUrl());
		ep.setHttpHeader(convertEndpointHttpHeaderToUI(endpoint));
		ep.setAuthenticationType(endpoint.getAuthenticationType() == null? "" : endpoint.getAuthenticationType().getValue());
		ep.setTokenServerURL(endpoint.getTokenServerURL());
		ep.setCertificationFilePath(endpoint.getCertificationFilePath());
		ep.setCertificationPassword(endpoint.getCertificationPassword());
		ep.setCompress(endpoint.isCompress());
		
		return ep;
	}
	
	/**
	 * A null header string yields Collections.emptyMap, which cannot be modified; otherwise the
	 * stored JSON is parsed into a string map.
	 */
	public static Map<String, String> convertEndpointHttpHeaderToUI(Endpoint endpoint){
		if(endpoint.getHttpHeader() == null){
			return Collections.emptyMap();
		}
		
		Map<String, String> headerMap = JsonUtil.parseJsonToStringMap(endpoint.getHttpHeader());
		
		return headerMap;
	}

	/**
	 * Expects a non-null UI endpoint. The type name is lower-cased before Enum.valueOf, so "FTP"
	 * maps to ftp, and a name with no matching constant throws IllegalArgumentException.
	 */
	public static Endpoint convertEndpointToEntity(UIEndPoint uiEndpoint) {

		Endpoint ep = new Endpoint();
		ep.setId(uiEndpoint.getId());
		ep.setFileName(uiEndpoint.getFileName());
		ep.setFolder(uiEndpoint.getFolder());
		ep.setPassword(uiEndpoint.getPassword());
		ep.setPort(uiEndpoint.getPort());
		ep.setSecure(uiEndpoint.isSecure());
		ep.setServerIp(uiEndpoint.getServerIp());
		ep.setUserName(uiEndpoint.getUserName());
		ep.setDoneFile(uiEndpoint.getFileCheck());
		ep.setBinary(uiEndpoint.isBinary());
		ep.setPassiveMode(uiEndpoint.isPassiveMode());
		ep.setAppendTimestamp(uiEndpoint.isAppendTimestamp());
		if(uiEndpoint.isSslFtp()){
			ep.setEndpointType(EndpointSchemaEnum.ftps);
		} else {
			ep.setEndpointType(EndpointSchemaEnum.valueOf(uiEndpoint.getEndpointType().toLowerCase()));
		}
		ep.setCleanSourceFile(uiEndpoint.isCleanSourceFile());
		// Retry values are copied only when isFtpType accepts the final type, which already
		// reflects the sslFtp choice.
		if (EndpointSchemaEnum.isFtpType(ep.getEndpointType())) {
			ep.setRetryCount(uiEndpoint.getRetryCount());
			ep.setRetryInterval(uiEndpoint.getRetryInterval());
		}
		// For SFTP types a blank auth type defaults to ByPass without copying the key; otherwise
		// the exact constant name is looked up and the key is copied. Afterwards ByKey clears the
		// password and any other auth type clears the key, so only one credential remains.
		if (EndpointSchemaEnum.isSFtp(ep.getEndpointType())) {
			if (StringUtils.isBlank(uiEndpoint.getAuthType())) {
				ep.setAuthType(EndpointAuthType.ByPass);
			} else {
				ep.setAuthType(EndpointAuthType.valueOf(uiEndpoint.getAuthType()));
				ep.setAuthKey(uiEndpoint.getAuthKey());
			}
			if (ep.getAuthType() == EndpointAuthType.ByKey) { // by key, do not
																// use password
				ep.setPassword(null);
			} else {
				ep.setAuthKey(null);
			}
		}
		ep.setFileNameMatcher(uiEndpoint.getFileNameMatcher());
		ep.setContinueExport(uiEndpoint.isToleranceErrorForExport());
		ep.setHttpUrl(uiEndpoint.getHttpUrl());
		ep.setHttpHeader(convertUIEndpointHeaderToEntity(uiEndpoint));
		// Resolved from the UI value through getEnumByValue, the counterpart of the getValue call
		// in convertEndpoint.
		ep.setAuthenticationType(EndpointAuthenticationType.getEnumByValue(uiEndpoint.getAuthenticationType()));
		ep.setTokenServerURL(uiEndpoint.getTokenServerURL());
		ep.setCertificationFilePath(uiEndpoint.getCertificationFilePath());
		ep.setCertificationPassword(uiEndpoint.getCertificationPassword());
		ep.setCompress(uiEndpoint.isCompress());
		
		return ep;
	}
	
	public static String convertUIEndpointHeaderToEntity(UIEndPoint uiEndpoint){
		// no header list stays no header (Jackson writes a null map as the text "null", which reads back as no map)
		return uiEndpoint.getHttpHeader() == null ? null : JsonUtil.parseStringMapToJson(uiEndpoint.getHttpHeader());
	}
}
