/*
 * Static helpers that query the workflow server for distribution templates, resources and resource
 * groups, each call building a fresh API client. Template lookups pass IOException on to the
 * caller. getResource, getAllGroupNamesByTemplate and getAllGroups instead log it and return null
 * or an empty result.
 */
package com.ericsson.cms.sites.core;

import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.ResourceGroups;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ResourceAndTemplateUtils {
    private static final Logger logger = Logger.getLogger(ResourceAndTemplateUtils.class);

    public static List<Template> getTemplateList(String category) throws IOException {
	Templates request = requestTemplates();
	// Asks for at most 100 templates of the category, so a template beyond that count is not seen
	// by getAllGroupNamesByTemplate.
	request.query().category(category).count(100);
	return request.execute().getItems();
    }
    
    public static Template getTemplate(String id) throws IOException {
    	Templates request = requestTemplates();
    	request.query().id(id);
    	TemplateListResponse response = request.execute();
    	// An unknown id yields null rather than an exception.
    	if(response.getItems().isEmpty()) {
    		return null;
    	} else {
    		return response.getItems().get(0);
    	}
    }

    private static Templates requestTemplates() {
	return new API.Builder().build().templates();
    }
    
	/**
	 * Null when no resource has the id or the workflow server cannot be asked.
	 */
	public static Resource getResource(Long resourceId) {
		Resources request = requestResources();
		request.query().id(String.valueOf(resourceId));
		ResourceListResponse response;
		try {
			response = request.execute();
		} catch (IOException e) {
			logger.warn("Failed to get resource " + resourceId, e);
			return null;
		}
		// As in getTemplate, only the first match is returned when the id query yields several.
		if(response.getItems().isEmpty()) {
			return null;
		} else {
			return response.getItems().get(0);
		}
	}

	private static Resources requestResources() {
		return new API.Builder().build().resources();
	}
	
	public static List<String> getAllGroupNamesByTemplate(String templateName) {
		Collection<ResourceGroup> groups = new ArrayList<ResourceGroup>();
		List<String> groupNameList = new ArrayList<String>();

		try {
			// Name matching ignores case. If several Distribution templates match, the groups of
			// the last one win, and with no match the result is an empty list.
			for(Template template :getTemplateList("Distribution")){
				if(template.getName().equalsIgnoreCase(templateName)) {
					// Groups are read from the template fetched again by its id, not from the
					// listing entry.
					template = getTemplate(template.getId());
					groups = template.getGroups();
				}
			}
			for(ResourceGroup group : groups) {
				groupNameList.add(group.getName());
			}
			return groupNameList;
		} catch (IOException e) {
			logger.warn("Failed to get distribution templates", e);
		}
		// Reached only after an IOException, when the list is still empty.
		return groupNameList;
	}

	/**
	 * Every resource group of the workflow server with its resources; empty when the lookup fails.
	 */
	public static Collection<ResourceGroup> getAllGroups() {
		try {
			ResourceGroups request = new API.Builder().build().resourceGroups();
			request.query().resources();
			return request.execute().getItems();
		} catch (IOException e) {
			logger.warn("Failed to get resource groups", e);
		}
		return new ArrayList<ResourceGroup>();
	}
}
