/*
 * Builds a map from content class id to its type name. The content class service is looked up
 * through JNDI on first use and then kept in a static field.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

public class ContentClassUtil {

	/**
	 * Stays null until a lookup succeeds, so a failed lookup is tried again on the next call.
	 */
	private static IContentClassService ccService = null;
	
	public static Map<Long, String> getContentClassTypes() {
		Map<Long, String> contentClassMap = new HashMap<Long, String>();
		try {
			if (ccService == null) {
				ccService = getContentClassService();
			}
			List<ContentClass> contentClassList = ccService
					.getAllContentClassesWithoutMetadata();
			for (ContentClass cc : contentClassList) {
				contentClassMap.put(cc.getId(), cc.getType().toString());
			}

		} catch (Exception ex) {
			// Errors are only printed here. The caller gets whatever entries were added before the
			// failure, which may be an empty map.
			ex.printStackTrace();
		}
		return contentClassMap;
	}

	private static IContentClassService getContentClassService()
			throws Exception {
		InitialContext ctx = new InitialContext();

		IContentClassService service = (IContentClassService) ctx
				.lookup("cms/ContentClassService/local");

		return service;
	}
}
