/*
 * Serves partner management, for providers and publishers, to remote clients: listing, reading,
 * creating, updating and removing partners, plus queries about the tasks tied to a partner.
 * convert turns client objects into entities, and convertEntity turns entities back. The create,
 * read, update and delete calls run their work as Callables through a ServiceExecutor, while the
 * task queries call the task manager and job executor directly. When update saves an inactive
 * partner, it also deactivates that partner's tasks, and it logs any change of status.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.ProviderTaskStatus;
import com.ericsson.cms.epgmgmt.client.model.SubscribersAndExportTaks;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPartnerService;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class PartnerService implements IEPGPartnerService, NeptuneRemoteService {
    /**
     * Every call routed through the executor passes this same message, together with a label
     * naming the method.
     */
    private static final String ERROR_MESSAGE = "Error, see server log for more detail";
    private static Logger logger = Logger.getLogger(PartnerService.class);
    private static IPartnerManager partnerManager;
    private static IAuthorizationService authorizationServie;
    private static ITaskManager taskManager;
    private static ITaskJobExecutor jobExecutor;
    /**
     * Per instance, built for this class. All remaining collaborators are static fields that each
     * constructor call reassigns.
     */
    private final ServiceExecutor executor;

    public PartnerService() {
        partnerManager = (IPartnerManager) ApplicationContextUtil.getBean("partnerManager",
                IPartnerManager.class);
        authorizationServie = (IAuthorizationService) ApplicationContextUtil.getBean(
                "authorizationService", IAuthorizationService.class);
        taskManager = (ITaskManager) ApplicationContextUtil.getBean("taskManager", ITaskManager.class);
        jobExecutor = (ITaskJobExecutor) ApplicationContextUtil.getBean("jobExecutor",
                ITaskJobExecutor.class);
        executor = new ServiceExecutor(PartnerService.class);
    }

    /**
     * The executor runs the Callable, and the entities returned by the manager are mapped one by
     * one through convertEntity.
     */
    @Override
    public List<UIPartner> getProviders() throws NeptuneException {
        return executor.invokeMethod(ERROR_MESSAGE, "getProviders()",
                new Callable<List<UIPartner>>() {
                    public List<UIPartner> call() {
                        List<Partner> providerList = partnerManager.getProviders();
                        return convertEntityList(providerList);
                    }
                });
    }

    @Override
    public List<UIPartner> getPublishers() throws NeptuneException {
        return executor.invokeMethod(ERROR_MESSAGE, "getPublishers()",
                new Callable<List<UIPartner>>() {
                    public List<UIPartner> call() {
                        List<Partner> providerList = partnerManager.getPublishers();
                        return convertEntityList(providerList);
                    }
                });
    }

    @Override
    public Long createPartner(final UIPartner partner) throws NeptuneException {
        // The name check runs before create, so a duplicate name is rejected before anything is
        // stored. The id returned by the manager is passed back to the client.
        return executor.invokeMethod(ERROR_MESSAGE, "createPartner(UIPartner)", new Callable<Long>() {
            public Long call() throws NeptuneException, DataValidationException {
                checkNameUnique(partner);
                return partnerManager.create(convert(partner));
            }

        });
    }

    /**
     * An existing partner with the same name rejects the request, and the message reports that
     * partner's type.
     */
    private void checkNameUnique(final UIPartner partner) throws NeptuneException {
        Partner partnerByName = partnerManager.getPartnerByName(partner.getName());
        if (partnerByName != null) {
            throw new NeptuneException("Name should be unique. There is an "
                    + partnerByName.getPartnerType() + " named " + partner.getName() + ".");
        }
    }

    @Override
    public UIPartner getPartner(final long id) throws NeptuneException {
        return executor.invokeMethod(ERROR_MESSAGE, "getPartner(id)", new Callable<UIPartner>() {
            public UIPartner call() {
                // The lookup result goes straight to convertEntity, so an id with no stored
                // partner returns whatever convertEntity builds for null.
                return convertEntity(partnerManager.getPartner(id));
            }
        });
    }

    @Override
    public void update(final UIPartner partner) throws NeptuneException {
        executor.invokeMethod(ERROR_MESSAGE, "update(UIPartner)", new Callable<Void>() {
            public Void call() throws NeptuneException, DataValidationException {
                Partner partnerInDb = partnerManager.getPartner(partner.getId());
                // A partner missing from the store (e.g. deleted by another user) is not updated.
                if (partnerInDb == null) {
                    throw new NeptuneException("Partner[" + partner.getId() + "] does not exist.");
                }
                // The name is checked only when it changed, so a partner never clashes
                // with itself.
                if (!partnerInDb.getName().equals(partner.getName())) {
                    checkNameUnique(partner);
                }
                Partner p = convert(partner);
                partnerManager.update(p);
                // The stored flag is compared with the incoming one, so a status line is logged
                // only when the status really flips, for example from active to inactive.
                if ((partnerInDb != null) && (partnerInDb.isActive() != p.isActive())) {
                    logger.info(createProviderStatusLog(p));
                }
                // Every save of an inactive partner deactivates its tasks, even if it was already
                // inactive. Reactivating a partner does not turn its tasks back on here.
                if (!p.isActive()) {
                    disableTasks(p);
                }
                return null;
            }
        });
    }

    /**
     * The previous status is printed as the opposite of the new one, which holds because update
     * calls this only after a flip. For example, a partner named X that is now active yields "...
     * update epg partner: X from Inactive to Active". A new formatter is built on each call
     * because SimpleDateFormat instances are not thread-safe.
     */
    private String createProviderStatusLog(Partner partner) {
        StringBuilder sb = new StringBuilder();
        Date currentTime = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        sb.append(df.format(currentTime) + " ");
        sb.append("User: " + authorizationServie.getUserName() + " update epg partner: ");
        sb.append(partner.getName() + " from " + (partner.isActive() ? "Inactive" : "Active"));
        sb.append(" to " + (partner.isActive() ? "Active" : "Inactive"));
        return sb.toString();
    }

    /**
     * The partner's current active flag is passed to each task. Called from update only when that
     * flag is false, so every task of the partner is deactivated. A null task list is skipped.
     */
    private void disableTasks(Partner partner) {
        List<Task> l = taskManager.getTasksForPartner(partner.getId());
        if (l != null) {
            for (Task t : l) {
                taskManager.activateTask(t.getId(), partner.isActive());
            }
        }
    }

    @Override
    public void removePartnerById(final long id) throws NeptuneException {
        executor.invokeMethod(ERROR_MESSAGE, "removePartnerById(id)", new Callable<Void>() {
            public Void call() {
                partnerManager.removePartnerById(id);
                return null;
            }
        });
    }

    /**
     * Not routed through the executor, so exceptions from the task queries reach the caller
     * unchanged.
     */
    @Override
    public ProviderTaskStatus checkProviderTaskStatus(long id) throws NeptuneException {
        ProviderTaskStatus providerTaskStatus = new ProviderTaskStatus();

        providerTaskStatus.setHasTaskRunning(isPartnerTasksRunning(id));

        List<UITask> tasks = getEnableExportTasksForProvider(id);
        providerTaskStatus.setRegistedPublisherTasks(tasks);

        return providerTaskStatus;
    }

    @Override
    public boolean isPartnerTasksRunning(long id) throws NeptuneException {
        // A task counts as running when the job executor holds a job for its id. The loop stops at
        // the first such task, and no tasks means false.
        List<Task> tasks = taskManager.getTasksForPartner(id);
        if (tasks == null)
            return false;
        for (Task t : tasks) {
            if (jobExecutor.getTaskJob(t.getId()) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<UITask> getEnableExportTasksForProvider(long providerId) {
        List<Task> tempExportTasks = taskManager.getExportTasksForProvider(providerId);
        List<Task> exportTasks = new ArrayList<Task>();

        // Only enabled export tasks are kept, and TaskService converts them to client views.
        for (Task exportTask : tempExportTasks) {
            if (exportTask.isEnabled()) {
                exportTasks.add(exportTask);
            }
        }

        return TaskService.convertList(exportTasks);
    }

    /**
     * Gathers the enabled subscriber tasks of every task the partner owns. A null task list gives
     * an empty result, and a task with no subscribers is skipped. A subscriber of two of these
     * tasks is added twice.
     */
    public List<UITask> getEnableSubscribersForProvider(long providerId) {
        List<Task> ingestTasks = taskManager.getTasksForPartner(providerId);
        if (ingestTasks == null) {
            return new ArrayList<UITask>();
        }

        List<Task> exportTasks = new ArrayList<Task>();
        for (Task ingestTask : ingestTasks) {
            List<Task> subscribers = taskManager.getSubscribers(ingestTask);
            if (subscribers == null) {
                continue;
            }
            for (Task subscriber : subscribers) {
                if (subscriber.isEnabled()) {
                    exportTasks.add(subscriber);
                }
            }
        }

        return TaskService.convertList(exportTasks);
    }

    @Override
    public SubscribersAndExportTaks getSubscribersAndExportTasks(long providerId,
            boolean checkSubscribers, boolean checkExportTasks) {
        SubscribersAndExportTaks subscribersAndExportTaks = new SubscribersAndExportTaks();
        // Each flag decides whether its list is filled. An unrequested list stays as the new
        // result object left it.
        if (checkSubscribers) {
            subscribersAndExportTaks.setSubscribers(getEnableSubscribersForProvider(providerId));
        }
        if (checkExportTasks) {
            subscribersAndExportTaks.setExportTask(getEnableExportTasksForProvider(providerId));
        }
        return subscribersAndExportTaks;
    }

    @Override
    public String getRelativePath() {
        return "service/epgmgmt/IEPGPartnerService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Keeps the order of the manager's list, with one client object for each entity.
     */
    private List<UIPartner> convertEntityList(List<Partner> partners) {
        List<UIPartner> result = new ArrayList<UIPartner>();
        for (Partner p : partners) {
            result.add(convertEntity(p));
        }
        return result;
    }

    public static UIPartner convertEntity(Partner partner) {
        // A null partner yields an empty publisher;
        // the type enum is mapped by its string name.
        UIPartner p = partner != null && partner.getPartnerType() == PartnerTypeEnum.Provider ? new UIProvider()
                : new UIPublisher();
        if (partner != null) {
            // The type enum is converted by its string name, so both enums must share constant
            // names.
            p.setPartnerType(PartnerType.fromValue(partner.getPartnerType().toString()));
            p.setId(partner.getId());
            p.setName(partner.getName());
            p.setEmail(partner.getEmail());
            p.setContact(partner.getContact());
            p.setActive(partner.isActive());
            p.setAlert(partner.isAlert());
        }
        return p;
    }

    private Partner convert(UIPartner partner) {
        // The client's type chooses the entity class: Provider builds a Provider, and any other
        // type builds a Publisher.
        Partner p = partner.getPartnerType() == PartnerType.Provider ? new Provider() : new Publisher();
        if (partner != null) {
            // As in convertEntity, the type is converted by its string name.
            p.setPartnerType(PartnerTypeEnum.fromValue(partner.getPartnerType().toString()));
            p.setContact(partner.getContact());
            p.setEmail(partner.getEmail());
            p.setName(partner.getName());
            p.setActive(partner.isActive());
            p.setAlert(partner.isAlert());
            // Only a positive id is copied. For a new partner with id 0, the entity keeps its
            // default id, and create returns the id it gets from the partner manager.
            if (partner.getId() > 0) {
                p.setId(partner.getId());
            }
        }
        return p;
    }
}
