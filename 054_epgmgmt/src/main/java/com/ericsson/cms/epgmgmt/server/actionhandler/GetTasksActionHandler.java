/*
 * Returns all tasks of one partner converted for the UI, each enriched with plugin status and,
 * depending on plugin type, subscriber, depending-provider and endpoint data. Unlike the
 * single-task handler, it shares per-request maps keyed by format name, so a format already seen
 * is answered from the maps instead of by a new plugin lookup. The maps live only for one call to
 * execute. The depending-provider search reads the original entity list, which runs parallel to
 * the converted list for the whole loop. Any exception becomes a DispatchException with a fixed
 * message.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetTasksAction;
import com.ericsson.cms.epgmgmt.shared.TasksResult;
import com.ericsson.epgmgr.plugin.IApiCallerEndpointFeature;
import com.ericsson.epgmgr.plugin.ICustomizeEndpointProcessProviderPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IInsidePluginReceiver;
import com.ericsson.epgmgr.plugin.IReceiverBinaryDataTypeAware;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetTasksActionHandler extends TaskActionHandlerBase implements ActionHandler<GetTasksAction, TasksResult> {
    private static Logger logger = LoggerFactory.getLogger(GetTasksActionHandler.class);
    private UIJobMapping jobMapping;

    /**
     * @return the class type
     */
    @Override
    public Class<GetTasksAction> getActionType() {
        return GetTasksAction.class;
    }

    /**
     * @param action
     *            the action
     * @throws DispatchException
     *             dispatch exception
     * @return the dispatchable result
     */
    @Override
    public TasksResult execute(GetTasksAction action) throws DispatchException {
        try {
            List<Task> originalTaskList = getTaskManager().getTasksForPartner(action.getPartnerId());

            List<UITask> uiTaskList = TaskUtil.convertList(originalTaskList, this.jobMapping);

            // Handed to the base-class addPluginStatus, which manages its contents.
            Map<String, Boolean> cache = Maps.newHashMap();
            // Both maps are keyed by format name alone and are filled by the publisher branch and
            // the provider branch alike.
            Map<String, Boolean> noEndpointMap = Maps.newHashMap();
            Map<String, Boolean> apiCallerMap = Maps.newHashMap();

            for (UITask uiTask : uiTaskList) {
                String type = EPGPluginTypeEnum.convertByParnterType(uiTask.getPartnerType());

                addPluginStatus(cache, uiTask, type);

                if (EPGPluginTypeEnum.isPublisher(type)) {
                    addSubscribedTaskStatus(uiTask);
                    // The whole entity list is passed so the matching entity can be found by id
                    // without another task manager call.
                    addDependingProviderStatus(originalTaskList, uiTask);
                    addReceiverSpecificEndpointInfo(noEndpointMap, apiCallerMap, uiTask);
                } else {
                    addProviderSpecificEndpointInfo(noEndpointMap, apiCallerMap, uiTask);
                }
            }

            return new TasksResult(uiTaskList);
        } catch (Exception e) {
            logger.error("error", e);
            throw new DispatchException("Get tasks fail");
        }
    }

    /**
     * For a publisher format not yet in noEndpointMap, fetches the plugin once and records whether
     * it is an IInsidePluginReceiver (no endpoint) and whether it is not
     * IReceiverBinaryDataTypeAware (API caller feature). The cached values are then copied onto
     * the task. Example: a plugin that is binary-data-type aware but not an inside receiver stores
     * false for both, and a null plugin stores false and true, because instanceof is false for
     * null.
     */
    private void addReceiverSpecificEndpointInfo(Map<String, Boolean> noEndpointMap, Map<String, Boolean> apiCallerMap, UITask uiTask) {
        String formatName = uiTask.getFormatName();
        if (!noEndpointMap.containsKey(formatName)) {
            IEPGManagerPublisher publisher = (IEPGManagerPublisher) getEpgPluginManager().getEpgPlugin(formatName,
                    EPGPluginTypeEnum.Publisher);

            noEndpointMap.put(formatName, publisher instanceof IInsidePluginReceiver);
            apiCallerMap.put(formatName, !(publisher instanceof IReceiverBinaryDataTypeAware));
        }

        uiTask.setNoEndPoint(noEndpointMap.get(formatName));
        uiTask.setApiCallerFeature(apiCallerMap.get(formatName));
    }

    /**
     * For a provider format missing from either map, fetches the plugin and records whether it
     * implements ICustomizeEndpointProcessProviderPlugin (no endpoint) and
     * IApiCallerEndpointFeature (API caller feature). A null plugin records false for both, since
     * instanceof is false for null.
     */
    private void addProviderSpecificEndpointInfo(Map<String, Boolean> noEndpointMap, Map<String, Boolean> apiCallerMap, UITask uiTask) {
        String formatName = uiTask.getFormatName();
        if (!noEndpointMap.containsKey(formatName) || !apiCallerMap.containsKey(formatName)) {
            IEPGManagerProvider provider = (IEPGManagerProvider) getEpgPluginManager().getEpgPlugin(formatName, EPGPluginTypeEnum.Provider);
            noEndpointMap.put(formatName, provider instanceof ICustomizeEndpointProcessProviderPlugin);
            apiCallerMap.put(formatName, provider instanceof IApiCallerEndpointFeature);
        }

        uiTask.setNoEndPoint(noEndpointMap.get(formatName));
        uiTask.setApiCallerFeature(apiCallerMap.get(formatName));
    }

    /**
     * When no provider is found, both fields keep whatever the conversion set.
     */
    private void addDependingProviderStatus(List<Task> originalTaskList, UITask uiTask) {
        Partner provider = findProvider(originalTaskList, uiTask);

        if (provider != null) {
            uiTask.setDependingProviderDisabled(!provider.isActive());
            uiTask.setDependingProviderName(provider.getName());
        }
    }

    private Partner findProvider(List<Task> originalTaskList, UITask uiTask) {
        Task exportTask = getExportTask(originalTaskList, uiTask.getId());

        // Delegates to the base-class overload taking a Task; exportTask is null when no entity
        // has the id.
        Partner provider = findProvider(exportTask);

        return provider;
    }

    /**
     * Linear search returning the first entity with the id, or null when none matches. Called once
     * per task, it makes the loop quadratic: 50 tasks mean up to 2500 comparisons.
     */
    private Task getExportTask(List<Task> originalTaskList, long id) {
        Task result = null;

        for (Task task : originalTaskList) {
            if (id == task.getId()) {
                result = task;
                break;
            }
        }

        return result;
    }
    
    @Autowired
    public void setJobMapping(UIJobMapping jobMapping) {
        this.jobMapping = jobMapping;
    }
}
