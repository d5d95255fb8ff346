/*
 * Triggers on-demand ingest jobs for provider tasks and export jobs for receiver tasks. Each
 * public entry point delegates to its JSON-body variant. That variant wraps the whole
 * check-then-start sequence in a Callable and passes it, with an error message and a method label,
 * to a ServiceExecutor. Inside, the task is looked up by UUID, passed through
 * EPGExecuteTaskValidator and checked for the expected partner type; for export it is also turned
 * into an EPGExecuteExportSetting and checked by EPGExecuteExportValidator. Extension properties
 * are forwarded only when they are non-blank, the format's plugin supports them and they parse as
 * JSON, and the options map then goes to the job executor.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IExtentionPropertiesFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;

public class EPGExecuteTaskService implements IEPGExecuteTaskService {
    private static Logger LOGGER = LoggerFactory.getLogger(EPGExecuteTaskService.class);

    private ITaskManager taskManager;
    private IEPGPluginManager epgPluginManager;
    private ITaskJobExecutor jobExecutor;
    private EPGExecuteTaskValidator validator;
    private EPGExecuteExportValidator exportValidator;
    /**
     * Created with the service instead of injected; both request bodies run through its
     * executeQuery.
     */
    private final ServiceExecutor executor = new ServiceExecutor();

    @Autowired
    @Required
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    @Required
    public void setEpgPluginManager(IEPGPluginManager epgPluginManager) {
        this.epgPluginManager = epgPluginManager;
    }

    @Autowired
    @Required
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    @Autowired
    public void setValidator(final EPGExecuteTaskValidator validator) {
        this.validator = validator;
    }

    @Autowired
    public void setExportValidator(final EPGExecuteExportValidator exportValidator) {
        this.exportValidator = exportValidator;
    }

    @Override
    public Response executeIngestProcess(HttpServletRequest request, String taskUuid, final String extentionPropertiesJson) {
        // Shares one implementation with the JSON-body variant, so both interface signatures
        // behave the same.
        return executeIngestProcessWithJsonBody(request, taskUuid, extentionPropertiesJson);
    }

    @Override
    public Response executeIngestProcessWithJsonBody(final HttpServletRequest request, final String taskUuid, final String extentionPropertiesJson) {
       // executeQuery receives a readable error message, a label naming the operation and the
       // Callable that builds the Response.
       return executor.executeQuery(
    		   "Internal exception found while trigger ingestion process for Provider.", 
    		   "executeIngestProcess()", 
    		   new Callable<Response>() {
				
				@Override
				public Response call() throws Exception {
					Task task = taskManager.getTaskByUuid(taskUuid);
			        // Checked before the validator so this service's own not-found message is
			        // returned.
			        if(task == null) {
			            String msg = String.format("The task[ID: %s] is not found.", taskUuid);
			            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
			                    HttpStatus.NOT_FOUND.value(),
			                    msg,
			                    RestResponseWrapper.getFullRequestUrl(request));
			            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
			        }

			        Response response = validator.validate(task, taskUuid, request);
			        if(response != null) {
			            return response;
			        }

			        // A task that passes validation can still belong to a receiver, so a mismatch
			        // gets 400 here. getPartner() has already been dereferenced by the validator,
			        // so it is non-null at this point.
			        if(PartnerTypeEnum.Provider != task.getPartner().getPartnerType()) {
			            String msg = String.format("The task[ID: %s] is not for a %s", taskUuid, PartnerTypeEnum.Provider.toString());
			            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
			                    HttpStatus.BAD_REQUEST.value(),
			                    msg,
			                    RestResponseWrapper.getFullRequestUrl(request));
			            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
			        }

			        // Stays empty unless extension properties are accepted below, so the job
			        // executor always gets a map, never null.
			        Map<String, Object> optMap = new HashMap<String, Object>();
			        LOGGER.debug("extension properties in json: " + extentionPropertiesJson);
			        // Looks up the plugin by format name with the Provider type. If the result is
			        // null or lacks IExtentionPropertiesFeature, instanceof is false and the JSON
			        // is ignored without being parsed.
			        IEPGManagerPlugin epgPlugin = epgPluginManager.getEpgPlugin(task.getFormatName(), EPGPluginTypeEnum.Provider);
			        // For example, a body of "   " is blank and skipped. A body of {"k":1}, with a
			        // supporting plugin, is parsed and then forwarded.
			        if(StringUtils.isNotBlank(extentionPropertiesJson) && epgPlugin instanceof IExtentionPropertiesFeature) {
			            response = validator.validateExtentionPropertiesJson(extentionPropertiesJson, request);
			            if(response != null) {
			                return response;
			            }
			            // The raw JSON string, not a parsed map, is stored under this key.
			            optMap.put("PLUGIN_EXTENTION_PROPERTS", extentionPropertiesJson);
			        }

			        // Reached only after every check has passed.
			        jobExecutor.startTask(task, optMap);

			        String msg = String.format("The ingest Task[ID: %s] is succesfully triggered.", taskUuid);
			        return Response.status(Response.Status.OK).entity(WrapUtils.wrapXmlSuccess(msg)).build();
				}

			});
    }

    @Override
    public Response executeExportProcess(HttpServletRequest request, String taskUuid, final String stationId, final String headendId, final String startTime, final String endTime, String extentionPropertiesJson) {
        return executeExportProcessWithJsonBody(request, taskUuid, stationId, headendId, startTime, endTime, extentionPropertiesJson);
    }

    @Override
    public Response executeExportProcessWithJsonBody(final HttpServletRequest request, final String taskUuid, final String stationId, final String headendId, final String startTime, final String endTime, final String extentionPropertiesJson) {
    	 return executor.executeQuery(
        		"Internal exception found while trigger export process for Receiver.", 
        		"executeExportProcess()", 
        		new Callable<Response>() {
					
					@Override
					public  Response call() throws Exception {
						// String.valueOf returns the same string, except that null becomes the
						// text "null".
						Task task = taskManager.getTaskByUuid(String.valueOf(taskUuid));
				        if(task == null) {
				            String msg = String.format("The task[ID: %s] is not found.", taskUuid);
				            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
				                    HttpStatus.NOT_FOUND.value(),
				                    msg,
				                    RestResponseWrapper.getFullRequestUrl(request));
				            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
				        }

				        Response response = validator.validate(task, taskUuid, request);
				        if(response != null) {
				            return response;
				        }

				        // Export is allowed only for receiver partners, so a provider task gets
				        // 400.
				        if(PartnerTypeEnum.Receiver != task.getPartner().getPartnerType()) {
				            String msg = String.format("The task[ID: %s] is not for a %s", taskUuid, PartnerTypeEnum.Receiver.toString());
				            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
				                    HttpStatus.BAD_REQUEST.value(),
				                    msg,
				                    RestResponseWrapper.getFullRequestUrl(request));
				            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
				        }

				        // Bundles the task id with the raw station, headend and time strings so
				        // the export validator can check them together.
				        EPGExecuteExportSetting setting = new EPGExecuteExportSetting(task.getId(), null, stationId, headendId, startTime, endTime);
				        String errMsg = exportValidator.validate(setting);
				        // Any non-empty message means rejection. It is returned through
				        // buildResponse as a 400 instead of the HTTPErrorInfo body used elsewhere.
				        if(StringUtils.isNotEmpty(errMsg)) {
				            return RestResponseWrapper.buildResponse(errMsg, Response.Status.BAD_REQUEST);
				        }

				        // The setting is attached to the task and also put into the options map
				        // under the key EPGExecuteExportSetting.
				        task.setParameter(setting);

				        Map<String, Object> optMap = new HashMap<String, Object>();
				        optMap.put("EPGExecuteExportSetting", setting);
				        LOGGER.debug("extension properties in json: " + extentionPropertiesJson);
				        // Export asks for the Publisher plugin type for the format, whereas ingest
				        // asks for Provider.
				        IEPGManagerPlugin epgPlugin = epgPluginManager.getEpgPlugin(task.getFormatName(), EPGPluginTypeEnum.Publisher);
				        if(StringUtils.isNotBlank(extentionPropertiesJson) && epgPlugin instanceof IExtentionPropertiesFeature) {
				            response = validator.validateExtentionPropertiesJson(extentionPropertiesJson, request);
				            if(response != null) {
				                return response;
				            }
				            optMap.put("PLUGIN_EXTENTION_PROPERTS", extentionPropertiesJson);
				        }

				        // The options map always holds the export setting, plus the extension JSON
				        // when it was accepted.
				        jobExecutor.startTask(task, optMap);

				        String msg = String.format("The export Task[ID: %s] is succesfully triggered.", taskUuid);
				        return Response.status(Response.Status.OK).entity(WrapUtils.wrapXmlSuccess(msg)).build();
					}        		
    		
    	 		});
    }
}
