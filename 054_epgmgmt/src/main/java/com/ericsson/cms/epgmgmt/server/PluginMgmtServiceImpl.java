/*
 * Serves the plugin management screen over GWT RPC. It lists stored EPG formats, checks and
 * changes whether they are active, uninstalls them and installs new plugin packages. Installation
 * runs in three steps tied to the caller's HTTP session: a multipart POST handled by service()
 * stores the upload, getPluginInfo() unpacks and inspects it, and installPlugin() installs the
 * package kept from that inspection. Deactivation and uninstall share deactivate(), which changes
 * nothing while a task using the format has a running job. Deactivating the active ETV publisher
 * first deactivates the other active publishers.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.authorization.IAuthorizationService;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormatResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginInfo;
import com.ericsson.cms.epgmgmt.client.model.UIPluginMgmtResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginResult;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginType;
import com.ericsson.cms.epgmgmt.client.rpc.IPluginMgmtService;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.cms.epgmgmt.server.utils.FormatUtil;
import com.ericsson.cms.epgmgmt.server.utils.StandardDateFormatConverter;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.io.FileUtils;
import com.ericsson.cms.epgmgmt.utility.misc.ZipUtils;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginMgmtServiceImpl extends RemoteServiceServlet implements IPluginMgmtService {

    private static final long serialVersionUID = -6781649793408790914L;

    private static Logger logger = LoggerFactory.getLogger(PluginMgmtServiceImpl.class);

    private static final String FORMAT_NOT_FOUND = "The format is not found!";

    /**
     * 50 * 1000 * 1000 is 50,000,000 bytes, counted in decimal megabytes; service() rejects larger
     * uploads with status 413.
     */
    private static final long MAX_FILE_SIZE = 50 * 1000 * 1000L;// Approximate 50MB

    /**
     * The collaborators are looked up from the application context when the servlet is constructed
     * rather than injected; transient keeps them out of the servlet's serialized form.
     */
    private final transient IEPGMetadataManager formatMgr = ApplicationContextUtil.getBean("epgMetadataManager",
            IEPGMetadataManager.class);

    private final transient IEPGPluginManager pluginManager = ApplicationContextUtil.getBean("epgPluginManager",
            IEPGPluginManager.class);

    private final transient ITaskManager taskManager = ApplicationContextUtil.getBean("taskManager",
            ITaskManager.class);

    private final transient ITaskJobExecutor jobExecutor = ApplicationContextUtil.getBean("jobExecutor",
            ITaskJobExecutor.class);

    private final transient ConfigPropertiesService configPropertiesService;

    private final transient PluginFactory pluginFactory;

    // One servlet instance serves every user, so the upload state is the caller's own: kept in the
    // caller's HTTP session under these names.
    private static final String UPLOADED_FILE_ITEM = "epgPluginUploadedFileItem";

    private static final String FILE_NAME = "epgPluginFileName";

    private static final String UPLOADED_FILE = "epgPluginUploadedFile";

    /**
     * Static but reassigned by every constructor call, so all instances share whichever bean was
     * fetched last.
     */
    private static IAuthorizationService authorizationService;

    public PluginMgmtServiceImpl() {
        authorizationService = ApplicationContextUtil.getBean("authorizationService", IAuthorizationService.class);
        pluginFactory = ApplicationContextUtil.getBean("pluginFactory", PluginFactory.class);
        this.configPropertiesService = ApplicationContextUtil.getBean("configPropertiesService",
                ConfigPropertiesService.class);
    }

    @Override
    public UIPluginResult listPlugin() throws NeptuneException {
        // Deleted formats are skipped; the remaining ones are copied into UI rows and then sorted.
        List<EpgFormat> egpFormats = formatMgr.getAllEpgFormatDetails();

        List<UIPluginInfo> plugins = new LinkedList<UIPluginInfo>();

        for (EpgFormat format : egpFormats) {
            if (format.isDeleted())
                continue;
            UIPluginInfo plugin = new UIPluginInfo();
            plugin.setCreateDate(toDateString(format.getCreatedDate()));
            plugin.setUpdateDate(toDateString(format.getUpdateDate()));
            plugin.setFormatName(format.getFormatName());
            plugin.setId(format.getId());
            plugin.setInfo(format.getInfo());
            plugin.setJarName(format.getJarName());
            plugin.setType(format.getType());
            plugin.setVersion(format.getVersion());
            plugin.setActive(format.isActive());
            plugin.setDeleted(format.isDeleted());

            // defaultString stops a null jar name from failing here; the isNotBlank test below
            // still sends that row to the else branch.
            File file = new File(StringUtils.defaultString(format.getJarName()));

            // When the jar exists on disk, its file times replace the stored dates: the creation
            // date comes from lastModified and the update date from FileUtils.getChangeTime. Only
            // the base name of the path is shown.
            if (StringUtils.isNotBlank(format.getJarName()) && file.exists()) {
                Date updateDate = new Date(FileUtils.getChangeTime(file));

                Date createDate = new Date(file.lastModified());

                plugin.setJarName(FilenameUtils.getName(plugin.getJarName()));
                plugin.setCreateDate(toDateString(createDate));
                plugin.setUpdateDate(toDateString(updateDate));
            } else {
                plugin.setJarName("N/A");
                plugin.setReadOnly(true);
                plugin.setActive(false);
            }

            plugins.add(plugin);
        }

        // Providers sort before other types, then rows sort by format name, then by version. All
        // comparisons are plain string comparisons, so version "10.0" sorts before "9.0".
        Collections.sort(plugins, new Comparator<UIPluginInfo>() {
            @Override
            public int compare(UIPluginInfo p1, UIPluginInfo p2) {
                String type1 = p1.getType();
                String type2 = p2.getType();
                if (!type1.equals(type2)) {
                    return "Provider".equalsIgnoreCase(type1) ? -1 : 1;
                } else {
                    String name1 = p1.getFormatName();
                    String name2 = p2.getFormatName();
                    if (!name1.equals(name2)) {
                        return name1.compareTo(name2);
                    } else {
                        String version1 = p1.getVersion();
                        String version2 = p2.getVersion();
                        return version1.compareTo(version2);
                    }
                }
            }

        });

        return new UIPluginResult(plugins);
    }

    /**
     * Convert <code>Date</code> to <code>String</code>.
     * 
     * @param date
     * @return <code>String</code> with standard date format.
     */
    private String toDateString(Date date) {
        return StandardDateFormatConverter.toString(date);
    }

    @Override
    public UIPluginMgmtResult checkPlugin(String id) throws NeptuneException {
        EpgFormat format = formatMgr.getEpgFormatDetailbyId(id);
        if (format == null) {
            throw new NeptuneException(FORMAT_NOT_FOUND);
        }
        // An inactive format needs no check and returns code 5 without looking at tasks.
        if (!format.isActive()) {
            return new UIPluginMgmtResult(5);
        }
        List<Task> tasks;
        
        // Special handling to disable ETV format plugin. The ETV type publisher
        // is the depending publisher, so must find all dependencies before disabling it.
        if (StringUtils.equals(EPGPluginTypeEnum.Publisher.toString(), format.getType()) && 
                StringUtils.equals("ETV", format.getFormatName())) {
            tasks = taskManager.getExportTasks();
        } else {
            tasks = taskManager.getTaskByFormat(format);
        }

        // Only enabled tasks count. With none left the result is code 1; otherwise makeResult
        // reports all of them plus those whose jobs are running.
        tasks = filterEneabledTasks(tasks);

        if (tasks.isEmpty()) {
            return new UIPluginMgmtResult(1);
        }
        List<Task> runningTasks = getRunningTasks(tasks);
        return makeResult(tasks, runningTasks);
    }

    /**
     * Returns a new list of the enabled tasks; a null input gives an empty list, so callers can
     * test isEmpty directly.
     */
    private List<Task> filterEneabledTasks(List<Task> tasks) {
        // Only enabled tasks are taken into account.
        if (tasks == null) {
            return new ArrayList<Task>();
        }

        List<Task> result = new ArrayList<Task>();
        for (Task task : tasks) {
            if (task.isEnabled()) {
                result.add(task);
            }
        }

        return result;
    }

    @Override
    public UIPluginMgmtResult uninstallPlugin(String id) throws NeptuneException {
        EpgFormat format = assertEpgFormatExists(id);
        
        // Special handling to disable ETV format plugin. The ETV type publisher
        // is the depending publisher, so must disable all dependencies before disabling it.
        if (StringUtils.equals(EPGPluginTypeEnum.Publisher.toString(), format.getType()) && 
                StringUtils.equals("ETV", format.getFormatName()) && format.isActive()) {
            disableDependingEtvReceivers(format);
        }

        // If deactivate finds running tasks, its result is not a success and the plugin stays
        // installed. An already inactive format goes straight to the uninstall check with a result
        // built from code 0.
        UIPluginMgmtResult result;
        if (format.isActive()) {
            result = deactivate(format);
        } else {
            result = new UIPluginMgmtResult(0);
        }

        if (result.isSuccess()) {
            pluginManager.unInstallPlugin(format);
            // Success is set again after the uninstall, so the returned result is marked
            // successful whichever path built it.
            result.setSuccess();
        }

        return result;
    }

    @Override
    public UIPluginMgmtResult activiatePlugin(String id) throws NeptuneException {
        EpgFormat format = assertEpgFormatExists(id);

        // Only one version per format name and type may be active. If any other id with the same
        // name and type is active, nothing is stored and the result flags the other version.
        // Example: with 1.0 active, activating 2.0 is refused until 1.0 is deactivated.
        List<EpgFormat> formats = formatMgr.getEpgFormatDetailsbyNameType(format.getFormatName(), format.getType());
        UIPluginMgmtResult result = new UIPluginMgmtResult();
        for (EpgFormat fmt : formats) {
            if (!StringUtils.equals(fmt.getId(), format.getId()) && fmt.isActive()) {
                result.setOtherVersionActive();
                break;
            }
        }
        if (!result.hasOtherVersionActive()) {
            // Activation records the time and the current user, then persists the format by id.
            format.setActive(true);
            format.setUpdateDate(new Date());
            format.setUpdatedBy(authorizationService.getUsername());
            formatMgr.updateEpgFormatById(format);
            result.setSuccess();
        }

        return result;
    }

    @Override
    public UIPluginMgmtResult deactivatePlugin(String id) throws NeptuneException {
        EpgFormat format = assertEpgFormatExists(id);

        // The ETV publisher is depended on by the other publishers, so they are disabled first.
        if (StringUtils.equals(EPGPluginTypeEnum.Publisher.toString(), format.getType()) && 
                StringUtils.equals("ETV", format.getFormatName()) && format.isActive()) {
            disableDependingEtvReceivers(format);
        }
        
        // This call may return a non-success result that lists running tasks. The ETV dependants
        // deactivated above stay deactivated even then.
        return deactivate(format);
    }

    /**
     * Collects the active, non-deleted publishers and splits them into ETV formats and the rest.
     * Dependants are deactivated only when exactly one ETV publisher is active and it is the given
     * format; with two active ETV entries, for example, nothing is touched. Each dependant goes
     * through deactivate, so one with running tasks stays active and its result is dropped.
     */
    private void disableDependingEtvReceivers(EpgFormat format) throws NeptuneException {
        List<EpgFormat> plugins = formatMgr.getAllPublishersEpgFormats();
        List<String> etvs = new ArrayList<String>();
        List<EpgFormat> depending = new ArrayList<EpgFormat>();
        
        for (EpgFormat p : plugins) {
            if (!p.isActive() || p.isDeleted()) {
                continue;
            }
            
            if (StringUtils.equals("ETV", p.getFormatName())) {
                etvs.add(p.getId());
            } else {
                depending.add(p);
            }
        }
        
        if (etvs.size() == 1 && StringUtils.equals(format.getId(), etvs.get(0))) {
            for (EpgFormat p : depending) {
                deactivate(p);
            }
        }
    }

    /**
     * The default deactivation also disables the format's enabled tasks.
     */
    private UIPluginMgmtResult deactivate(EpgFormat format) throws NeptuneException {
        return deactivate(format, true);
    }

    /**
     * Any running job blocks the whole change: the result lists all tasks and the running ones,
     * and nothing is updated. Otherwise the tasks are disabled first when withTasks is set, then
     * the format is marked inactive with the time and user and persisted.
     */
    private UIPluginMgmtResult deactivate(EpgFormat format, boolean withTasks) throws NeptuneException {
        List<Task> tasks = taskManager.getTaskByFormat(format);
        List<Task> runningTasks = getRunningTasks(tasks);
        UIPluginMgmtResult result;
        if (!runningTasks.isEmpty()) {
            result = makeResult(tasks, runningTasks);
        } else {
            result = new UIPluginMgmtResult();
            if (withTasks) {
                deactivateTask(tasks);
            }
            format.setActive(false);
            format.setUpdateDate(new Date());
            format.setUpdatedBy(authorizationService.getUsername());
            formatMgr.updateEpgFormatById(format);
            result.setSuccess();
        }
        return result;
    }

    /**
     * Enabled tasks are disabled one by one. Any failure is logged and rethrown as
     * NeptuneException, and tasks handled before the failing one stay disabled.
     */
    private void deactivateTask(List<Task> tasks) throws NeptuneException {
        try {
            for (Task task : tasks) {
                if (!task.isEnabled()) {
                    continue;
                }
                
                task.setEnabled(false);
                taskManager.updateTask(task);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new NeptuneException(ex.getMessage());
        }
    }

    /**
     * Filters running tasks from the given tasks.
     * 
     * @param tasks
     * @return
     */
    private List<Task> getRunningTasks(List<Task> tasks) {
        // A task counts as running when the executor holds a job for its id whose entity status is
        // an in-progress one; tasks without a job are skipped.
        List<Task> runningPartners = new LinkedList<>();
        for (Task task : tasks) {
            IJob job = jobExecutor.getTaskJob(task.getId());
            if (isJobRunning(job)) {
                runningPartners.add(task);
            }
        }
        return runningPartners;
    }

    private boolean isJobRunning(IJob job) {
        return job != null && JobStatusEnum.isTaskStatusInProceeding(job.getJobEntity().getStatus());
    }

    /**
     * Code 1 when no task is running and 2 otherwise. Every task appears in the tasks list with
     * the running flag false, and running ones appear again in runningTasks with the flag true.
     * For example, three tasks with one running give code 2, three entries and one entry.
     */
    private UIPluginMgmtResult makeResult(List<Task> tasks, List<Task> runningTasks) {
        UIPluginMgmtResult result = new UIPluginMgmtResult(runningTasks.isEmpty() ? 1 : 2);
        List<UIPluginMgmtResult.TaskVO> taskvos = new LinkedList<UIPluginMgmtResult.TaskVO>();
        for (Task task : tasks) {
            taskvos.add(new UIPluginMgmtResult.TaskVO(task.getPartner().getName(), task.getName(), false));
        }
        result.setTasks(taskvos);

        List<UIPluginMgmtResult.TaskVO> runningTasksVo = new LinkedList<>();
        for (Task task : runningTasks) {
            runningTasksVo.add(new UIPluginMgmtResult.TaskVO(task.getPartner().getName(), task.getName(), true));
        }

        result.setRunningTasks(runningTasksVo);

        return result;
    }

    /**
     * Shared lookup for operations that need an existing format; a missing id becomes a
     * NeptuneException carrying FORMAT_NOT_FOUND.
     */
    private EpgFormat assertEpgFormatExists(String id) throws NeptuneException {
        EpgFormat format = formatMgr.getEpgFormatDetailbyId(id);
        if (format == null) {
            throw new NeptuneException(FORMAT_NOT_FOUND);
        }
        return format;
    }

    @Override
    public UIEpgFormatResult getPluginInfo() {
        // Result codes below: 0 with the format on success, 1 when the jar cannot be found in or
        // extracted from the zip, 2 when the jar holds no provider or publisher plugin, 3 when the
        // session has no upload, and 4 on any other exception.
        UIEpgFormatResult result = new UIEpgFormatResult(0);
        HttpSession session = getThreadLocalRequest().getSession();
        // Set by service() when the multipart upload arrives, so this must run after that upload
        // in the same session.
        FileItem uploadedFileItem = (FileItem) session.getAttribute(UPLOADED_FILE_ITEM);
        try {
            if (uploadedFileItem != null) {
                // The upload is copied to a temporary zip so it can be opened as a file, and the
                // jar inside is extracted into the plugin library folder so it can be loaded.
                File upFile = File.createTempFile("cms_epg_", ".zip");

                FileUtils.writeFile(uploadedFileItem.getInputStream(), upFile);

                String jarName;
                File jarFile;

                try {
                    jarName = ZipUtils.getJarFileName(upFile);
                    jarFile = ZipUtils.extractJarFile(upFile, jarName, configPropertiesService.getPluginLibFolder());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    upFile.delete();
                    result.setResult(1);
                    return result;
                }

                // Loads the jar first as a provider, then as a publisher. If both return null,
                // getEpgFormat returns null and the code-2 branch runs.
                Object providerPlugin = pluginFactory.getProviderPlugin(jarFile);
                if (providerPlugin == null) {
                    providerPlugin = pluginFactory.getPublisherPlugin(jarFile);
                }

                UIEpgFormat format = getEpgFormat((IEPGManagerPlugin) providerPlugin);

                // The factory's cached entry for this jar is dropped before the extracted file is
                // deleted, either here or below.
                pluginFactory.removeCachedPluginJar(jarFile);

                if (format == null) {
                    jarFile.delete();
                    upFile.delete();
                    result.setResult(2);
                    return result;
                }
                // Replaces the jar name taken from the session with the name of the jar inside the
                // zip.
                format.setJarName(new File(jarName).getName());
                // The temporary zip is kept and its File stored in the session for installPlugin;
                // deleteOnExit below is a fallback if the install never runs.
                session.setAttribute(UPLOADED_FILE, upFile);

                jarFile.delete();//extracted temp file could be deleted
                upFile.deleteOnExit();
                result = new UIEpgFormatResult(0);

                // Also reports whether the plugin supports the running framework version; the
                // format is returned either way.
                format.setIsMatchedWithFrameworkVersion(pluginManager.isSupportVerion((IEPGManagerPlugin) providerPlugin));
                result.setUiEpgFormat(format);
                return result;
            } else {
                result.setResult(3);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            result.setResult(4);
        }

        return result;
    }

    @Override
    public String installPlugin(String formatId, String zipFile, UIEpgFormat format) {
        // Runs after getPluginInfo and installs the zip stored under UPLOADED_FILE. The zipFile
        // argument must end with the file name saved by service(); otherwise nothing happens and
        // the not-found message is returned.
        HttpSession session = getThreadLocalRequest().getSession();
        String fileName = (String) session.getAttribute(FILE_NAME);
        File uploadedFile = (File) session.getAttribute(UPLOADED_FILE);
        FileItem uploadedFileItem = (FileItem) session.getAttribute(UPLOADED_FILE_ITEM);
        String rs = "Uploaded file is not found.";
        if (zipFile != null && zipFile.endsWith(fileName)) {
            try {
                // All existing versions with the same name and type are uninstalled before the new
                // package is installed, so an install replaces those versions rather than adding
                // beside them.
                cleanExistingPlugin(format);
                boolean isProviderPlugin = format.getType() == PluginType.PROVIDER;
                pluginManager.installPluginFromPackage(uploadedFile, FilenameUtils.getName(format.getJarName()),
                        isProviderPlugin);

                // An empty string means success; on error the exception's localized message is
                // returned instead.
                rs = "";
                // The session's upload state is cleared after a successful install, so a second
                // call finds no stored file.
                uploadedFile.delete();
                session.removeAttribute(UPLOADED_FILE);
                if (uploadedFileItem != null) {
                    uploadedFileItem.delete();
                }
                session.removeAttribute(UPLOADED_FILE_ITEM);
                session.setAttribute(FILE_NAME, "");
            } catch (Exception e) {
                rs = e.getLocalizedMessage();
                logger.error("Install Plugin error", e);
            }
        }
        return rs;
    }

    /**
     * Uninstalls all plugins with the same format name and type.
     * 
     * @param format
     */
    private void cleanExistingPlugin(UIEpgFormat format) {
        String pluginType = format.getType().toString();
        List<EpgFormat> existings = formatMgr.getEpgFormatDetailsbyNameType(format.getName(), pluginType);
        for (EpgFormat epgFormat : existings) {
            pluginManager.unInstallPlugin(epgFormat);
        }
    }

    /**
     * Builds a UI format for an upload that is not yet stored, hence the id "-1". The type is
     * PROVIDER when the plugin implements IEPGManagerProvider and RECEIVER for anything else; a
     * null plugin gives null.
     */
    private UIEpgFormat getEpgFormat(IEPGManagerPlugin plugin) {
        UIEpgFormat result = null;
        if (plugin != null) {
            result = new UIEpgFormat();
            result.setId("-1");
            result.setJarName((String) getThreadLocalRequest().getSession().getAttribute(FILE_NAME));
            result.setVersion(plugin.getVersion());
            result.setName(plugin.getFormat());
            result.setType(plugin instanceof IEPGManagerProvider ? PluginType.PROVIDER : PluginType.RECEIVER);
        }
        return result;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Multipart requests are file uploads handled here; every other request goes to the GWT
        // RPC dispatch in the superclass.
        boolean isMultiPart = ServletFileUpload.isMultipartContent(request);
        if (isMultiPart) {
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);

            List<FileItem> items;

            try {
                items = upload.parseRequest(request);
            } catch (FileUploadException e) {
                logger.error("File Upload Error:",e);
                response.setStatus(413);
                response.getWriter().print("File upload error.");
                response.flushBuffer();
                return;
            }

            // Only the first form item is used, and it is put in the session before the size
            // check.
            FileItem uploadedFileItem = items.get(0);
            request.getSession().setAttribute(UPLOADED_FILE_ITEM, uploadedFileItem);
            if (uploadedFileItem == null) {
                super.service(request, response);
            } else if (uploadedFileItem.getSize() > MAX_FILE_SIZE) {
                response.setStatus(413);
                response.getWriter().print("File size is larger than 50MB.");
                response.flushBuffer();
            } else {
                // Only the field named uploadFormElement records its file name and gets 201 with
                // the body "OK"; for other field names no response body is written here.
                if ("uploadFormElement".equalsIgnoreCase(uploadedFileItem.getFieldName())) {
                    String fileName = uploadedFileItem.getName();

                    // Strip any client path from the file name
                    fileName = FilenameUtils.getName(fileName);
                    request.getSession().setAttribute(FILE_NAME, fileName);

                    response.setStatus(201);
                    response.getWriter().print("OK");
                    response.flushBuffer();
                }
            }
        } else {
            super.service(request, response);
        }
    }

    @Override
    public UIEpgFormat getPluginFormat(String formatName, String type) {
        // Looks up only the activated format for the name and type, and returns null when none is
        // active.
        EpgFormat format = formatMgr.getActivatedEpgFormatDetailbyName(formatName,
                EPGPluginTypeEnum.getPluginType(type));
        if (format != null) {
            return FormatUtil.createUIEpgFormat(format);
        }
        return null;
    }

    @Override
    public List<UIEpgFormat> getPluginFormatByNameType(String type, String formatName) {
        List<EpgFormat> formats = formatMgr.getEpgFormatDetailsbyNameType(formatName, type);
        List<UIEpgFormat> result = new ArrayList<>();
        if (formats != null && !formats.isEmpty()) {
            for (EpgFormat format : formats) {
                result.add(FormatUtil.createUIEpgFormat(format));
            }
        }
        return result;
    }
}
