/*
 * Exposes the task REST operations of one partner: listing, reading, deleting, updating and batch
 * importing tasks, each answered with an XML body or an XML error. Reads and deletes look the task
 * up by UUID and check that it belongs to the partner in the path. Updates and batch imports share
 * the private importTask, which validates, removes any existing task with the same UUID and
 * creates a fresh one. The injected managers are also handed to a shared TaskValidator, so the
 * setters must run before any request is served.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.data.TaskList;
import com.ericsson.cms.epgmgmt.data.TaskVO;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

public class EPGTaskService implements IEPGTaskService
{

    private  static Logger log = LoggerFactory.getLogger(EPGTaskService.class);

    private ITaskManager taskManager;

    private IEPGMetadataManager metadataManager;

    private IPartnerManager partnerManager;

    /**
     * Built at construction so the setters below can pass their managers into it as they are
     * injected.
     */
    private TaskValidator validator = new TaskValidator();

    @Autowired
    @Required
    public void setEpgMetadataManager(final IEPGMetadataManager epgMetadataManager)
    {
        this.metadataManager = epgMetadataManager;
        // The metadata manager serves two uses: the validator gets it, and findFormatName uses it
        // directly.
        this.validator.setEpgMetadataManager(epgMetadataManager);
    }

    @Autowired
    @Required
    public void setTaskManager(final ITaskManager taskManager)
    {
        this.taskManager = taskManager;
        this.validator.setTaskManager(taskManager);
    }

    /**
     * Only the validator uses the plugin manager, so the service keeps no reference to it.
     */
    @Autowired
    @Required
    public void setEpgPluginManager(final IEPGPluginManager manager)
    {
        this.validator.setEpgPluginManager(manager);
    }

    @Autowired
    @Required
    public void setPartnerManager(final IPartnerManager partnerManager)
    {
        this.partnerManager = partnerManager;
    }

    @Autowired
    @Required
    public void setPluginPropertyManager(final IPluginPropertyManager pluginPropertyManager)
    {
        this.validator.setPluginPropertyManager(pluginPropertyManager);
    }

    /**
     * A validator set here replaces the one that received the injected managers, so it needs its
     * own managers set up by the caller.
     */
    public void setValidator(final TaskValidator validator)
    {
        this.validator = validator;
    }

    @Override
    public Response getTasks(final HttpServletRequest request, final String partnerUuid)
    {
        // An unknown partner gives a 404. Otherwise each of the partner's tasks is added with the
        // request URL, which TaskList uses as the base of the resource reference.
        Partner p = this.partnerManager.getPartnerByUuid(partnerUuid);
        if (p == null) {
            String msg = "Partner not found.";
            log.error(msg);
            return buildNotFoundResponse(request, msg);
        }
        String url = request.getRequestURL().toString();
        TaskList tasks = new TaskList();
        for(Task task: p.getTasks()) {
            tasks.addTask(task, url);
        }
        String xml = ConverterUtil.convertToXml(TaskList.class, tasks);
        Response.ResponseBuilder builder = Response.ok(xml, MediaType.APPLICATION_XML_TYPE);
        return builder.build();
    }

    @Override
    public Response getTask(final HttpServletRequest request, final String partnerUuid,
            final String taskUuid)
    {
        Task t = this.taskManager.getTaskByUuid(taskUuid);
        // A task that exists but belongs to another partner gets the same 404 as a missing one.
        if (t == null || !partnerUuid.equals(t.getPartnerUUID())) {
            String msg = String.format("Can't find the Task which ID is %s ", taskUuid);
            log.error(msg);
            return buildNotFoundResponse(request, msg);
        }
        String resourceRef = request.getRequestURL().toString();
        String xml = ConverterUtil.convertToXml(TaskVO.class, new TaskVO(t, resourceRef));
        Response.ResponseBuilder builder = Response.ok(xml, MediaType.APPLICATION_XML_TYPE);
        return builder.build();
    }

    @Override
    public Response deleteTask(final HttpServletRequest request, final String partnerUuid,
            final String taskUuid)
    {
        Task task = this.taskManager.getTaskByUuid(taskUuid);
        // Ownership is checked here through the task's Partner entity.
        if (task == null || !partnerUuid.equals(task.getPartner().getUuid())) {
            String msg = String.format("The Partner[Uuid:%s] dose not contain this Task[ID:%s]",
                    partnerUuid,
                    taskUuid);
            log.error(msg);
            return buildNotFoundResponse(request, msg);
        }
        this.taskManager.deleteTask(task.getId());
        String msg = String.format("The Task[Name:%s, ID:%s] is removed successfully.",
                task.getName(),
                task.getUuid());
        log.info(msg);
        // A successful delete answers 204 with no body.
        return Response.status(Response.Status.NO_CONTENT).build();
    }

    @Override
    public Response updateTask(final HttpServletRequest request, final String partnerUuid,
            final String taskUuid, final Task task)
    {
        // The UUID in the path overrides any UUID in the body. Passing true makes importTask
        // reject, with a 404, a UUID that has no stored task.
        task.setUuid(taskUuid);
        task.fixEndpointSetting();
        return importTask(request, partnerUuid, task, true);
    }

    private Response importTask(final HttpServletRequest request, final String partnerUuid,
            final Task task, boolean isNeedExistTask)
    {

        // The checks run in a fixed order, and the first failure decides the response: unknown
        // partner 404, validator errors 400 (joined with ";"), UUID owned by another partner or
        // missing on update 404, then partner and type rules 400.
        Partner p = this.partnerManager.getPartnerByUuid(partnerUuid);
        if (p == null) {
            String msg = String.format("The Partner[ID:%s] dose not exist", partnerUuid);
            return buildNotFoundResponse(request, msg);
        }
        List<String> errorMessages = this.validator.validateTask(task);
        if (!CollectionUtils.isEmpty(errorMessages)) {
            String msg = "Request Content is incorrect: " + StringUtils.join(errorMessages, ";");
            return buildBadRequestResponse(request, msg);
        }
        task.setPartner(p);
        Task oldTask = this.taskManager.getTaskByUuid(task.getUuid());
        // With isNeedExistTask false (batch import), an unknown UUID is created and a known one is
        // replaced. A task owned by another partner gives the same 404 as a missing task.
        if ((isNeedExistTask && oldTask == null)
                || (oldTask != null && !partnerUuid.equals(oldTask.getPartnerUUID()))) {
            String msg = String.format("Request to update Task[Name:%s, ID:%s] not found.",
                    task.getName(),
                    task.getUuid());
            return buildNotFoundResponse(request, msg);
        }
        String errorMsg = this.validatePartnerInfo(partnerUuid, task, p);
        if (StringUtils.isNotBlank(errorMsg))
        {
            return buildBadRequestResponse(request, errorMsg);
        }
        // A replacement is a delete followed by a create. Clearing the id makes the task persist
        // as a new record under the same UUID.
        if (oldTask != null) {
            this.taskManager.deleteTask(oldTask.getId());
        }
        task.setId(null);
        task.endpointSyncFieldToSettingMap();
        task.endpointParseMapToJsonBeforeGetSetting();
        task.syncTaskSetting();
        // The stored format name always comes from the metadata lookup, so any format name sent by
        // the client is overwritten.
        task.setFormatName(findFormatName(task));
        this.taskManager.createTaskWithReset(task);
        String msg = String.format("The Task[Name:%s, ID:%s] is updated successfully.",
                task.getName(),
                task.getUuid());
        log.info(msg);
        return Response.status(Response.Status.OK).entity(WrapUtils.wrapXmlSuccess(msg)).build();
    }

    private String findFormatName(final Task task)
    {
        final EpgFormat format = metadataManager.getEpgFormat(task);
        // If the metadata manager finds no format, the task gets the name "ETV".
        return format != null ? format.getFormatName() : "ETV";
    }

    /**
     * Logs the message and wraps the 404 status, the message and the full request URL in an XML
     * error response.
     */
    private Response buildNotFoundResponse(
            final HttpServletRequest request, String msg)
    {
        log.error(msg);
        HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(),
                msg,
                RestResponseWrapper.getFullRequestUrl(request));
        return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");

    }

    private Response buildBadRequestResponse(final HttpServletRequest request, String msg)
    {
        log.error(msg);
        HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(),
                msg,
                RestResponseWrapper.getFullRequestUrl(request));
        return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
    }

    private String validatePartnerInfo(final String partnerUuid, final Task task, final Partner p)
    {
        // Each check overwrites errorMsg, so only the last failing rule is reported. For example,
        // an inactive Provider partner with an EXPORT task reports only that the partner is not
        // active. The result is null when all checks pass.
        String errorMsg = null;
        if (isNotTypeMatched(p, task)) {
            errorMsg = String.format("Partner type is %s but task type is %s",
                    p.getPartnerType(),
                    task.getType());
        }
        if (task.getTriggerType() == null) {
            errorMsg = "Task trigger type is not right.";
        }
        if (!p.isActive()) {
            errorMsg = String.format("The Partner[ID:%s] is not active", partnerUuid);
        }
        return errorMsg;
    }

    @Override
    public Response importTask(HttpServletRequest request, String partnerUuid, TaskList taskList)
    {
        // A missing body or an empty list is rejected with 400 before any task is touched.
        if (taskList == null || CollectionUtils.isEmpty(taskList.getTasks())) {
            String msg = "Request Content is incorrect, Task List can not be empty.";
            log.error(msg);
            return buildBadRequestResponse(request, msg);
        }
        int num = 0;
        // Each entry is copied into a new Task and imported with isNeedExistTask false. The first
        // non-200 response is returned as it is and ends the loop. Tasks imported earlier in the
        // list are not undone by this method.
        for(TaskVO vo: taskList.getTasks()) {
            Task task = new Task();
            task.setBackupEndpoint(vo.getBackupEndpoint());
            task.setEnabled(vo.isEnabled());
            task.setEndpoints(vo.getEndpoints());
            task.setFormatName(vo.getFormatName());
            task.setId(task.getId());
            task.setName(vo.getName());
            task.setPluginPropertyValues(vo.getPluginPropertyValues());
            task.setTaskSettings(vo.getTaskSettings());
            task.setTriggerValue(vo.getTriggerValue());
            task.setTriggerType(vo.getTriggerType());
            task.setType(vo.getType());
            task.setUuid(vo.getUuid());
            Response response = importTask(request, partnerUuid, task, false);
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                return response;
            }
            num ++;
        }
        // num counts only successful imports. Three tasks that all pass give "3 Task(s) is updated
        // successfully."
        String msg = String.format("%s Task(s) is updated successfully.",
                num);
        log.info(msg);
        return Response.status(Response.Status.OK).entity(WrapUtils.wrapXmlSuccess(msg)).build();
    }

    /**
     * A provider partner only accepts INGEST tasks, a receiver partner only EXPORT tasks.
     */
    private boolean isNotTypeMatched(final Partner p, final Task task)
    {
        // Partners of any other type accept every task type.
        return (p.getPartnerType() == PartnerTypeEnum.Provider && task.getType() != TaskTypeEnum.INGEST)
                || (p.getPartnerType() == PartnerTypeEnum.Receiver && task.getType() != TaskTypeEnum.EXPORT);
    }

}
