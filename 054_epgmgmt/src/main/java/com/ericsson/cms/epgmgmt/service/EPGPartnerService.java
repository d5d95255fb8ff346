/*
 * Handles the partner REST operations (list, fetch, delete, update and import), each returning a
 * JAX-RS Response that holds an XML body or an error built by RestResponseWrapper. Every write
 * follows the same order: a fresh PartnerVOConverter turns the request VO into a Partner, the
 * converter errors are checked, then uuid and name clashes, then each task, and only after all of
 * that is anything persisted. Persistence saves a clone of the partner with its tasks removed and
 * copies the resulting id back. Each task is then imported, followed by its settings and then its
 * plugin property values, because the later steps use the task id that the first step sets. Reads
 * keep only the plugin property values that match the task's direction and format before the
 * partner is serialized.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.data.PartnerList;
import com.ericsson.cms.epgmgmt.data.PartnerVO;
import com.ericsson.cms.epgmgmt.data.PartnerVOConverter;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entitymanager.factory.TaskFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

/**
 * Relies on four collaborators injected through the setters below; the per-request converter is
 * given the same partner, task and metadata managers.
 */
public class EPGPartnerService implements IEPGPartnerService {

    private static Logger log = LoggerFactory
            .getLogger(EPGPartnerService.class);

    /**
     * Prefixes used to build plugin property formats: ingest tasks match Provider_<format>, and
     * every other task type matches Publisher_<format>.
     */
    private static final String PROVIDER = "Provider";
    private static final String PUBLISHER = "Publisher";

    private IPartnerManager partnerManager;
    private ITaskManager taskManager;
    private IEPGMetadataManager epgMetadataManager;
    private TaskValidator taskValidator;

    /**
     * Spring injects each collaborator through these required setters, and the methods below use
     * the fields without null checks.
     */
    @Autowired
    @Required
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

    @Autowired
    @Required
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    @Required
    public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
        this.epgMetadataManager = epgMetadataManager;
    }

    @Autowired
    @Required
    public void setTaskValidator(TaskValidator taskValidator) {
        this.taskValidator = taskValidator;
    }

    /**
     * Chooses the query from the type parameter, matched without regard to case: blank returns all
     * partners, provider returns the providers, and receiver returns the publishers.
     */
    @Override
    public Response getPartners(HttpServletRequest request, String type) {

        List<Partner> partners = null;
        if (StringUtils.isBlank(type)) {
            partners = partnerManager.getAllPartners();
        } else if ("provider".equalsIgnoreCase(type)) {
            partners = partnerManager.getAllProviders();
        } else if ("receiver".equalsIgnoreCase(type)) {
            partners = partnerManager.getAllPublishers();
        } else {
            // Any other type value gets a 400 with an XML error body, and the manager is never
            // queried.
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(),
                    "The query string type should be provider or receiver",
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo,
                    MediaType.APPLICATION_XML);
        }

        // A null or empty result is reported as 404 instead of as an empty XML list.
        if (CollectionUtils.isEmpty(partners)) {
            String msg = "Partner(s) not found.";
            log.error(msg);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo,
                    MediaType.APPLICATION_XML);
        }

        // The request URL is passed into PartnerList together with the partners before the list is
        // marshalled to XML.
        String url = request.getRequestURL().toString();
        PartnerList partnerList = new PartnerList();
        partnerList.addPartners(partners, url);
        String xml = ConverterUtil.convertToXml(PartnerList.class, partnerList);

        ResponseBuilder builder = Response.ok(xml,
                MediaType.APPLICATION_XML_TYPE);

        return builder.build();
    }

    @Override
    public Response getPartner(HttpServletRequest request, String partnerUuid) {
        Partner p = partnerManager.getPartnerByUuid(partnerUuid);

        if (p == null) {
            String msg = "Partner not found.";
            log.error(msg);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo,
                    MediaType.APPLICATION_XML);
        }

        // The plugin values must be filtered before serialization so that only values matching
        // each task's direction and format reach the response; a null task set is allowed here.
        Set<Task> tasks = p.getTasks();
        normalizePluginProperties(tasks);
        if (!CollectionUtils.isEmpty(tasks)) {
            for (Task task : tasks) {
                // Endpoint and backup endpoint are both optional; each present one copies its
                // setting map into its fields so that the serialized fields match the stored
                // settings.
                if (task.getEndpoint() != null) {
                    task.getEndpoint().syncSettingMapToField();
                }
                if (task.getBackupEndpoint() != null) {
                    task.getBackupEndpoint().syncSettingMapToField();
                }
            }
        }
        String url = request.getRequestURL().toString();
        PartnerVO partnerVo = new PartnerVO(p, url);
        String xml = ConverterUtil.convertToXml(PartnerVO.class, partnerVo);

        ResponseBuilder builder = Response.ok(xml,
                MediaType.APPLICATION_XML_TYPE);

        return builder.build();
    }

    private void normalizePluginProperties(Collection<Task> tasks) {
        // plugin property has 2 characteristics: propertyName and format
        // the format is Provider_[ProviderSpecified] or Publisher_[PublisherSpecified]
        // so need clear the wrong property value before output to HTTP response
        if (tasks == null) {
            return;
        }
        for (Task task : tasks) {
            task.setPluginPropertyValues(getUsingPluginProperties(task));
        }
    }

    /**
     * Builds a new list holding only the values that pass isPluginPropertyValue, keeping their
     * order. For example, an ingest task with format name A keeps only the values whose plugin
     * property format equals Provider_A in any case. The task's value list must not be null,
     * because its size is read first.
     */
    private static List<PluginPropertyValue> getUsingPluginProperties(Task task) {
        String formatName = task.getFormatName();
        TaskTypeEnum taskType = task.getType();
        List<PluginPropertyValue> allPropValues = task.getPluginPropertyValues();
        List<PluginPropertyValue> ppvs = new ArrayList<PluginPropertyValue>(allPropValues.size());
        for (PluginPropertyValue ppv : allPropValues) {
            if (isPluginPropertyValue(ppv, taskType, formatName)) {
                ppvs.add(ppv);
            }
        }
        return ppvs;
    }

    private static boolean isPluginPropertyValue(PluginPropertyValue ppv, TaskTypeEnum taskType, String formatName) {
        // Each value must have a plugin property with a non-null format, and the task must have a
        // non-null type, or this line throws.
        String pluginFormat = ppv.getPluginProperty().getFormat();
        String partnerType = taskType.isIngest() ? PROVIDER : PUBLISHER;
        return pluginFormat.equalsIgnoreCase(partnerType + "_" + formatName);
    }

    /**
     * Looks the partner up by its public uuid, removes it by internal id, and answers 204 with no
     * body; an unknown uuid gets a 404.
     */
    @Override
    public Response deletePartner(HttpServletRequest request, String partnerUuid) {
        Partner p = partnerManager.getPartnerByUuid(partnerUuid);

        if (p == null) {
            String msg = "Partner not found.";
            log.error(msg);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo,
                    MediaType.APPLICATION_XML);
        }

        partnerManager.removePartnerById(p.getId());
        String msg = String.format("The Partner[Name:%s, ID:%s] is deleted successfully.",
                p.getName(), p.getUuid());
        log.info(msg);
        return Response.status(Status.NO_CONTENT).build();
    }

    /**
     * Checks run in order: converter errors, then existence by uuid, then same partner type, then
     * name uniqueness. A type mismatch is reported as 404. The name check refuses a name that
     * another stored partner already uses.
     */
    private Response validatePartner(String uuid, Partner partner, PartnerVOConverter convert,
            HttpServletRequest request, String accept) {
        if (!CollectionUtils.isEmpty(convert.getErrorMsg())) {
            String msg = "Request Content is incorrect: " +
                    convert.getErrorMsg().toString();
            log.error(msg);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.BAD_REQUEST.value(), msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }

        // The stored partner is found by the path uuid, which updatePartner has already copied
        // onto the converted partner.
        Partner oldPartner = partnerManager.getPartnerByUuid(uuid);
        if (oldPartner == null) {
            String msg = String.format("Request to update Partner[Name:%s, ID:%s] not found.",
                    partner.getName(), partner.getUuid());
            log.error(msg);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }

        if (oldPartner.getPartnerType() != partner.getPartnerType()) {
            String msg = String.format(
                    "The Partner[Name:%s, ID:%s, Type:%s] is not found",
                    partner.getName(), partner.getUuid(), partner
                            .getPartnerType().toString());
            log.error(msg);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.NOT_FOUND.value(), msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }

        Partner namedPartner = partnerManager.getPartnerByName(partner.getName());
        // A partner may keep its own name: the clash only counts when the partner holding the name
        // has a different uuid from the stored partner being updated.
        if (namedPartner != null
                && !StringUtils.equals(namedPartner.getUuid(), oldPartner.getUuid())) {
            String msg = String
                    .format("The Name of Partner [Name:%s, ID:%s] is already in use. The name of Partner is unique.", partner.getName(),
                            partner.getUuid());
            log.error(msg);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.BAD_REQUEST.value(), msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }

        //3. Update the partner and its tasks.
        partner.setId(oldPartner.getId());
        //keep the stored setting when the request gives none
        if (partner.getSetting() == null) {
            // Has a side effect on the converted partner: it takes the stored internal id, so the
            // later update and the task import act on the existing row.
            partner.setSetting(oldPartner.getSetting());
        }

        // Null means every check passed, and the caller goes on to persist; any non-null value is
        // the error response to return.
        return null;
    }

    @Override
    public Response updatePartner(HttpServletRequest request, String uuid,
            PartnerVO partnerVO, String accept) {

        // The uuid in the path overrides any uuid in the body, so conversion and validation both
        // use the path value.
        partnerVO.setUuid(uuid);
        PartnerVOConverter convert = createParnterVOConverter();
        List<String> warningMsg = new ArrayList<String>();
        Partner partner = convert.convertToPartner(partnerVO, warningMsg);

        Response partnerResponse = validatePartner(uuid, partner, convert, request, accept);
        if (partnerResponse != null) {
            return partnerResponse;
        }

        //4. Update task and setting information
        List<String> errorMsg = new ArrayList<String>();
        // Validates every task and collects all failures, so a single 400 reports each bad task
        // instead of only the first.
        if (!CollectionUtils.isEmpty(partner.getTasks())) {
            for (Task task : partner.getTasks()) {
                String msg = validateTask(task);
                if (!StringUtils.isEmpty(msg)) {
                    errorMsg.add(msg);
                }
            }
        }

        if (!CollectionUtils.isEmpty(errorMsg)) {
            // The list's toString is trimmed of its brackets, so [x, y] becomes x, y in the error
            // message.
            return buildBadRequestResponse(request, accept, normalizeListString(errorMsg.toString()));
        }

        try {
            // The partner row is written from a clone without tasks, so the update touches only
            // partner fields; tasks then go through importPartnerTask, which relies on the id set
            // by validatePartner.
            Partner colonePartner = (Partner) partner.clone();
            colonePartner.setTasks(null);
            partnerManager.update(colonePartner);
            importPartnerTask(partner);
        } catch (Exception e) {
            // Any exception from the partner update or the task import becomes a 500 carrying the
            // exception message; this method does not undo writes that completed before the
            // exception.
            return buildResponse(request, accept, HttpStatus.INTERNAL_SERVER_ERROR, e);
        }

        String msg = String.format("The Partner[Name:%s, ID:%s] is updated successfully.",
                partnerVO.getName(), partnerVO.getUuid());
        log.info(msg);
        // The success body lists the success message first, followed by any warnings the converter
        // gathered.
        return Response.status(Status.OK).entity(WrapUtils.wrapXmlSuccess(addWarningMsg(msg, warningMsg))).build();
    }

    private Response buildBadRequestResponse(HttpServletRequest request, String accept, String msg) {
        HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                HttpStatus.BAD_REQUEST.value(), msg,
                RestResponseWrapper.getFullRequestUrl(request));
        return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
    }

    /**
     * Logs the exception with its stack trace and returns an error response with the given status,
     * whose message is the fixed prefix followed by the exception message.
     */
    private Response buildResponse(HttpServletRequest request, String accept, HttpStatus status, Exception e) {
        String msg = "Updated failed. ";
        log.error(msg, e);
        HTTPErrorInfo errorInfo = new HTTPErrorInfo(status.value(),
                msg + e.getMessage(),
                RestResponseWrapper.getFullRequestUrl(request));
        return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
    }

    //collect the conflicts of a partner and its tasks
    private List<String> validateParnter(Partner partner, boolean isCreateOnly) {

        //1. Check for the other partner wiht the same partner name
        List<String> conflitMsg = new ArrayList<String>();
        // Collects every conflict instead of stopping at the first. For example, if a stored
        // partner named A has uuid u1, a request partner named A with uuid u2 adds a message,
        // while the same name with uuid u1 passes.
        Partner oldPartner = partnerManager.getPartnerByName(partner.getName());

        if (oldPartner != null && !StringUtils.equals(oldPartner.getUuid(), partner.getUuid())) {
            String msg = String.format("The name of Partner[Name:%s, ID:%s] is already in use. The name of Partner is unique.",
                    partner.getName(), partner.getUuid());
            conflitMsg.add(msg);
        }

        //2. Validate the tasks
        if (!CollectionUtils.isEmpty(partner.getTasks())) {
            for (Task task : partner.getTasks()) {
                //need before validate
                task.fixEndpointSetting();
                // In create-only mode any existing task with the same uuid or name is a conflict;
                // otherwise a matching task of the same partner is reused.
                String msg = validateTask(task, isCreateOnly);
                if (!StringUtils.isEmpty(msg)) {
                    conflitMsg.add(msg);
                }
            }
        }
        return conflitMsg;
    }

    /**
     * Uses update mode, so tasks already owned by this partner can be matched and updated.
     */
    private List<String> validateParnter(Partner partner) {
        return validateParnter(partner, false);
    }

    /**
     * Works in two phases: every partner in the list is converted and validated first, and only
     * then is each one written, so a conflict in any partner stops the whole import before
     * anything is stored.
     */
    @Override
    public Response importPartner(HttpServletRequest request,
            PartnerList partnerVOList, String accept) {

        PartnerVOConverter convert = createParnterVOConverter();

        try {

            //1. convert to Partner
            List<String> warnings = new ArrayList<String>();
            List<Partner> partners = convert.getPartner(partnerVOList, warnings);
            // A list that converts to no partners at all is rejected as unparseable.
            if (CollectionUtils.isEmpty(partners)) {
                return buildBadRequestResponse(request, accept, "Could not parse the request content");
            }

            if (!CollectionUtils.isEmpty(convert.getErrorMsg())) {
                String msg = "Request Content is incorrect: " +
                        convert.getErrorMsg().toString();
                return buildBadRequestResponse(request, accept, msg);
            }

            //2. Verify the partner and its tasks.
            for (Partner partner : partners) {

                List<String> conflitMsg = validateParnter(partner);
                if (!CollectionUtils.isEmpty(conflitMsg)) {
                    return buildBadRequestResponse(request, accept,
                            normalizeListString(conflitMsg.toString()));
                }

            }

            // Counts the partners written, for the success message.
            int num = 0;
            for (Partner partner : partners) {
                Partner colonePartner = (Partner) partner.clone();
                Partner existsPartner = partnerManager.getPartnerByUuid(partner
                        .getUuid());

                colonePartner.setTasks(null);

                // A partner that already exists by uuid is updated in place with its stored id,
                // and keeps its stored setting when the request gives none; otherwise a new row is
                // created from a clone with a null id.
                if (existsPartner != null) {
                    colonePartner.setId(existsPartner.getId());
                    //keep the stored setting when the request gives none
                    if (colonePartner.getSetting() == null) {
                        colonePartner.setSetting(existsPartner.getSetting());
                    }

                    partnerManager.update(colonePartner);
                    // The id is copied back to the original partner, whose tasks are the ones
                    // imported next, so the tasks link to the stored row.
                    partner.setId(existsPartner.getId());
                } else {
                    colonePartner.setId(null);
                    partnerManager.create(colonePartner);
                    // Reads back the id and uuid that create leaves on the clone, so the task
                    // import and later lookups use the new values.
                    partner.setId(colonePartner.getId());
                    partner.setUuid(colonePartner.getUuid());
                }

                importPartnerTask(partner);

                num++;
            }

            String msg = num + " Partner(s) is updated successfully.";
            return Response.status(Status.OK)
                    .entity(WrapUtils.wrapXmlSuccess(addWarningMsg(msg, warnings))).build();
        } catch (Exception e) {
            // A DataValidationException raised while writing maps to 400; every other exception
            // maps to 500.
            if (e instanceof DataValidationException) {
                return buildResponse(request, accept,
                        HttpStatus.BAD_REQUEST, e);
            }
            return buildResponse(request, accept,
                    HttpStatus.INTERNAL_SERVER_ERROR, e);
        }
    }

    /**
     * Returns a new list with the message first and the warnings after it; null or empty warnings
     * give a single-element list.
     */
    private List<String> addWarningMsg(String msg, List<String> warnings) {
        List<String> messages = new ArrayList<String>();
        messages.add(msg);

        if (CollectionUtils.isEmpty(warnings)) {
            return messages;
        }

        messages.addAll(warnings);
        return messages;
    }

    /**
     * For each task, the task row is written first, because importTask sets the task id that the
     * settings and plugin value steps then use for lookup and removal.
     */
    private <T extends Partner> void importPartnerTask(T partner) throws DataValidationException, CloneNotSupportedException {
        Set<Task> tasks = partner.getTasks();
        // A partner without tasks leaves its stored tasks unchanged: nothing is removed.
        if (CollectionUtils.isEmpty(tasks)) {
            String info = String.format(
                    "Partner[%s, %s] has no task. do not need import task.",
                    partner.getId(), partner.getName());
            log.debug(info);
            return;
        }

        for (Task task : tasks) {
            importTask(task);

            importTaskSetting(task);

            importTaskPluginPropertyValue(task);
        }
    }

    /**
     * Upserts each setting by the key (task id, setting key): a match is merged under its stored
     * id, and anything else is created with a cleared id.
     */
    private void importTaskSetting(Task task) {

        Set<TaskSetting> taskSettings = task.getTaskSettings();
        if (CollectionUtils.isEmpty(taskSettings)) {
            log.debug(String.format("Task[%s, %s] setting is empty, do not need update. ",
                    task.getId(), task.getName()));
            return;
        }

        for (TaskSetting st : taskSettings) {

            st.setTask(task);
            // A task without an id cannot have stored settings, so the lookup is skipped and the
            // setting is created.
            TaskSetting existsSt = task.getId() == null ? null :
                    taskManager.getTaskSettingByTaskIdKey(task.getId(),
                            st.getKey());

            if (existsSt == null) {
                st.setId(null);
                taskManager.createTaskSetting(st);
                log.debug(String.format("TaskSetting[%s, %s] was created",
                        st.getId(), st.getKey()));
            } else {
                st.setId(existsSt.getId());
                taskManager.mergeTaskSetting(st);
                log.debug(String.format("TaskSetting[%s, %s] was updated",
                        st.getId(), st.getKey()));
            }
        }

    }

    /**
     * Replaces the task's plugin values wholesale: the stored ones are removed, then each value
     * from the request is created as a new row linked to the task.
     */
    private void importTaskPluginPropertyValue(Task task) {
        List<PluginPropertyValue> pluginPropertyValues = task
                .getPluginPropertyValues();

        // An empty or null list returns before the removal, so it leaves the stored values in
        // place instead of clearing them.
        if (CollectionUtils.isEmpty(pluginPropertyValues)) {
            log.debug(String.format(
                    "Task[%s, %s] PluginPropertyValues is empty, do not need update. ",
                    task.getId(), task.getName()));
            return;
        }

        if (task.getId() != null) {
            taskManager.removeTaskPluginPropertyValues(task.getId());
        }

        for (PluginPropertyValue ppv : pluginPropertyValues) {
            ppv.setId(null);
            ppv.setTask(task);

            taskManager.createTaskPluginPropertyValue(ppv);
            log.debug(String.format(
                    "PluginPropertyValues[taskId:%s, ProtertyName:%s] was created",
                    ppv.getTask().getId(), ppv.getPluginProperty()
                            .getPropertyName()));
        }
    }

    /**
     * Writes the task row itself from a subclass-preserving copy, and leaves settings and plugin
     * values to the two import steps that follow.
     */
    private void importTask(Task task) throws CloneNotSupportedException {
        Task taskClone = TaskFactory.copyTaskAsProperSubClassObject(task);
        // The copy drops settings and plugin values so the task write does not also write them;
        // importTaskSetting and importTaskPluginPropertyValue handle them separately.
        taskClone.setPluginPropertyValues(null);
        taskClone.setTaskSettings(null);
        taskClone.endpointSyncFieldToSettingMap();
        taskClone.endpointParseMapToJsonBeforeGetSetting();

        // An existing task is matched by uuid; a match is updated under its stored id, and
        // anything else is created with a null id.
        Task existsTask = taskManager.getTaskByUuid(taskClone.getUuid());
        if (existsTask == null) {
            taskClone.setId(null);
            taskManager.createTask(taskClone);
            log.debug(String.format("Task[%s, %s] was created", taskClone.getId(),
                    taskClone.getName()));
        } else {
            taskClone.setId(existsTask.getId());

            // The update is given an empty plugin value list instead of the null set above.
            taskClone.setPluginPropertyValues(new ArrayList<PluginPropertyValue>());

            taskManager.updateTaskSelfInfo(taskClone);

            log.debug(String.format("Task[%s, %s] was updated", taskClone.getId(),
                    taskClone.getName()));
        }
        // Copies the stored id back to the original task, which the setting and plugin value steps
        // still hold.
        task.setId(taskClone.getId());
    }

    /**
     * Returns an empty string when the task passes and otherwise the first failing message. The
     * task must carry its partner, because the expected task type and the name lookup both come
     * from it.
     */
    private String validateTask(Task task, boolean isCreateOnly) {
        Partner partner = task.getPartner();
        // A Provider partner requires an INGEST task, and every other partner type requires
        // EXPORT; a mismatch fails before any lookup.
        TaskTypeEnum expectedTaskType = partner.getPartnerType() == PartnerTypeEnum.Provider ?
                TaskTypeEnum.INGEST : TaskTypeEnum.EXPORT;
        String msg = "";
        if (task.getType() != expectedTaskType) {
            msg = "The import task type is not compatiable with the partner type!";
            log.error(msg);
            return msg;
        }

        //1. validate the task Id
        String taskUuid = task.getUuid();
        Task existsTaskWithSameUuid = taskManager.getTaskByUuid(taskUuid);
        if (existsTaskWithSameUuid != null) {
            Partner partnerWithSameUuidTask = existsTaskWithSameUuid.getPartner();
            // A stored task with the same uuid is a conflict in create-only mode, or when it
            // belongs to a partner with a different uuid.
            if (isCreateOnly || !partnerWithSameUuidTask.getUuid().equals(partner.getUuid())) {
                msg = String
                        .format("Exists Task's[ID:%s] is already in use of another Partner[Name:%s, ID:%s]. ",
                                taskUuid, partnerWithSameUuidTask.getName(),
                                partnerWithSameUuidTask.getId());
                log.error(msg);
                return msg;
            } else {
                // In update mode the task takes the stored task's id, so the later writes act on
                // that row.
                task.setId(existsTaskWithSameUuid.getId());
            }
        }

        //2. Check for other tasks with the same name
        String taskName = task.getName();
        // Names are unique per partner: the lookup uses this partner's id, and a found task
        // conflicts in create-only mode or when its uuid differs.
        Task existsTask = taskManager.getTaskByNameAndPartnerId(taskName, partner.getId());
        if (existsTask != null
                && (isCreateOnly || !taskUuid.equals(existsTask.getUuid()))) {
            msg = String
                    .format("The Task's[Name:%s, ID:%s] Name is already in use. Task's Name is unique. ",
                            taskName, taskUuid);
            log.error(msg);
            return msg;
        }

        //3. validate the task and setting information
        List<String> errors = taskValidator.validateTask(task);
        // Validator errors are joined with newlines into a single message.
        if (!errors.isEmpty()) {
            msg = StringUtils.join(errors, "\n");
        }
        return msg;
    }

    private String validateTask(Task task) {
        return validateTask(task, false);
    }

    /**
     * Strips the brackets that List.toString adds: [a, b] becomes a, b. Null returns null, and a
     * string without brackets is returned unchanged.
     */
    private static String normalizeListString(String str) {

        if (str == null) {
            return null;
        }

        if (str.startsWith("[")) {
            str = str.substring(1);
        }
        return StringUtils.chomp(str, "]");
    }

    /**
     * A blank uuid counts as not specified, the same as null.
     */
    private boolean isPartnerIdSpecified(PartnerVO partnerVO) {
        return StringUtils.isNotBlank(partnerVO.getUuid());
    }

    /**
     * Creates a single new partner: a uuid in the body is rejected, conversion errors give 400, an
     * existing uuid gives 400, and validation runs in create-only mode before anything is written.
     */
    @Override
    public Response importPartner(HttpServletRequest request,
            PartnerVO partnerVO, String accept) {

        if (isPartnerIdSpecified(partnerVO)) {
            String msg = "cannot specify the partner id in the request body. The system will generate it.";
            return buildBadRequestResponse(request, accept, msg);
        }

        PartnerVOConverter convert = createParnterVOConverter();

        //1. convert to Partner
        List<String> warningMsg = new ArrayList<String>();
        Partner partner = convert.convertToPartner(partnerVO, warningMsg, false);
        if (!CollectionUtils.isEmpty(convert.getErrorMsg())) {
            String msg = "Request Content is incorrect: " +
                    convert.getErrorMsg().toString();
            return buildBadRequestResponse(request, accept, msg);
        }

        // Checks the uuid on the converted partner, the value create would store.
        if (isUuidExists(partner)) {
            String msg = String.format("Partner with same uuid[%s] exists.", partner.getUuid());
            return buildBadRequestResponse(request, accept, msg);
        }

        //2. Verify the partner and its tasks.
        List<String> conflitMsg = validateParnter(partner, true);
        // Conflicts of the partner and of all its tasks are reported together in one 400.
        if (!CollectionUtils.isEmpty(conflitMsg)) {
            return buildBadRequestResponse(request, accept, normalizeListString(conflitMsg.toString()));
        }

        //3. persist partner and its tasks
        try {
            // The partner row is created from a clone with a null id and no task changes, and the
            // id and uuid that create sets are copied back so the task import links to the new
            // row.
            Partner colonePartner = (Partner) partner.clone();
            colonePartner.setId(null);
            partnerManager.create(colonePartner);
            partner.setId(colonePartner.getId());
            partner.setUuid(colonePartner.getUuid());

            importPartnerTask(partner);

        } catch (Exception e) {
            return buildResponse(request, accept, HttpStatus.INTERNAL_SERVER_ERROR, e);
        }

        String msg = String.format("The Partner[Name:%s, ID:%s] is updated successfully.",
                partnerVO.getName(), partner.getUuid());
        log.info(msg);
        return Response.status(Status.OK).entity(WrapUtils.wrapXmlSuccess(addWarningMsg(msg, warningMsg))).build();
    }

    /**
     * True when any stored partner has the converted partner's uuid.
     */
    private boolean isUuidExists(Partner partner) {
        Partner existsPartner = partnerManager.getPartnerByUuid(partner.getUuid());
        return existsPartner != null;
    }

    /**
     * Each call builds a new converter, so the getErrorMsg checks after conversion see only this
     * request's errors.
     */
    private PartnerVOConverter createParnterVOConverter() {
        PartnerVOConverter convert = new PartnerVOConverter();
        convert.setEpgMetadataManager(epgMetadataManager);
        convert.setPartnerManager(partnerManager);
        convert.setTaskManager(taskManager);
        return convert;
    }
}
