/*
 * Provides static lookups of content classes through the content class service, which is fetched
 * once from the service registry when the class loads. Any service failure is logged and rethrown
 * as a RuntimeException that keeps the original exception as its cause.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContentClassUtil {

    private static final IContentClassService contentClassService = ServiceRegistry
        .getDefault().lookup(IContentClassService.class);

    private static final Logger logger = Logger.getLogger(ContentClassUtil.class);

    /**
     * Builds a new map from ID to content class on each call. If two entries share an ID, the
     * later one in the service's list wins.
     */
    public static Map<Long, ContentClass> getContentClasses() {
        Map<Long, ContentClass> contentClassMap = new HashMap<Long, ContentClass>();
        try
        {
            List<ContentClass> contentClassList = contentClassService.getAllContentClassesWithoutMetadata();
            for (ContentClass cc : contentClassList)
            {
                contentClassMap.put(cc.getId(), cc);
            }
            return contentClassMap;

        } catch (Exception ex)
        {
            logger.error("Fail to get content class!", ex);
            throw new RuntimeException("Fail to get content class", ex);
        }
    }

    /**
     * Resolves the name to an ID first, then loads the class by that ID, so a failure in either
     * step is reported under the name.
     */
    public static ContentClass getContentClassByName(String name) {
        try
        {
            Long id = contentClassService.getContentClassIdByName(name);
            return contentClassService.getContentClassById(id);
        } catch (Exception ex)
        {
            logger.error("Fail to get content class with name " + name, ex);
            throw new RuntimeException("Fail to to get content class with name " + name, ex);
        }

    }
}
