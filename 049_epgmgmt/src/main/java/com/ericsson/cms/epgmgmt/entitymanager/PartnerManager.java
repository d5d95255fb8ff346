/*
 * Provides transactional create, read, update and delete of partner entities (partners, providers,
 * publishers) through a JPA entity manager. Most read methods pass what they load through
 * injectEndpointToPartnerTask, which asks the task manager to attach endpoint details to each task
 * of each partner. Removal runs in a fixed order. The partner's tasks are deleted through the task
 * manager and the partner is removed. A provider also has its export tasks disabled and is handed
 * to the provider-deletion service. The task manager and deletion service arrive by setter
 * injection and must be set before those paths run.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.background.EPGDeleteProviderService;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.validation.PartnerValidator;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class PartnerManager implements IPartnerManager {

    private static Logger logger = LoggerFactory.getLogger(PartnerManager.class);

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    private ITaskManager taskManager;
    private EPGDeleteProviderService deleteProviderService;

    @Transactional
    public long create(Partner partner) throws DataValidationException {
        // Clearing any caller-supplied id lets persist assign a fresh one.
        partner.setId(null);
        new PartnerValidator(entityManager).validatePartner(partner);
        entityManager.persist(partner);
        // The uuid defaults to the assigned id in text form, read after persist: id 42 with no
        // uuid yields uuid "42". The entity is managed at this point, so the change is written at
        // commit.
        if (StringUtils.isEmpty(partner.getUuid())) {
            partner.setUuid(String.valueOf(partner.getId()));
        }
        return partner.getId();
    }

    @Transactional
    @Override
    public Partner getPartner(long id) {
        // find returns null for an unknown id; the injection helper skips null, so the caller
        // receives null.
        Partner partner = entityManager.find(Partner.class, id);
        injectEndpointToPartnerTask(partner);
        return partner;
    }

    @Transactional
    public List<Partner> getAllPartners() {
        // Loads every partner with endpoint details injected into its tasks.
        return this.getAllPartners(true);
    }

    /**
     * A null or empty list is a no-op; otherwise each partner goes through the single-partner
     * overload.
     */
    private void injectEndpointToPartnerTask(List<? extends Partner> partners) {
        if (CollectionUtils.isEmpty(partners)) {
            return;
        }
        for (Partner p : partners) {
            this.injectEndpointToPartnerTask(p);
        }
    }

    private void injectEndpointToPartnerTask(Partner partner) {
        if (Objects.isNull(partner)) {
            return;
        }
        // Each task of the partner is passed to the task manager to attach its related endpoint; a
        // null partner or an empty task set does nothing.
        Set<Task> ts = partner.getTasks();
        if (CollectionUtils.isEmpty(ts)) {
            return;
        }
        for (Task t : ts) {
            taskManager.injectRelatedEndpoint(t);
        }
    }

    @Transactional
    public Partner getPartnerByName(String name) {
        logger.debug("getPartnerByName() - start");
        // Single-result lookup bound to the named query's NAME parameter; the injection below
        // tolerates a null result.
        Query query = entityManager.createNamedQuery("Partner.byName");
        query.setParameter("NAME", name);
        Partner partner = (Partner) EntityQueryTemplate.executeQueryWithSingleResult(query);
        this.injectEndpointToPartnerTask(partner);
        logger.debug("getPartnerByName() - end");
        return partner;
    }

    @Override
    @Transactional
    public Partner getPartnerByUuid(String uuid) {
        logger.debug("getPartnerByUuid() - start");
        // Same lookup pattern as getPartnerByName, bound to the UUID parameter.
        Query query = entityManager.createNamedQuery("Partner.byUUID");
        query.setParameter("UUID", uuid);
        Partner partner = (Partner) EntityQueryTemplate.executeQueryWithSingleResult(query);
        this.injectEndpointToPartnerTask(partner);
        logger.debug("getPartnerByUuid() - end");
        return partner;
    }

    @Transactional
    public void removePartnerById(long id) {

        try {
            logger.debug("removePartnerById(long) - start");
            Partner partner = entityManager.find(Partner.class, id);
            // An unknown id (already removed, e.g. by another session) leaves nothing to remove.
            if (partner == null) {
                logger.debug("removePartnerById(long) - end");
                return;
            }
            // Tasks are deleted through the task manager first, and the set is cleared on the
            // entity so the removed partner no longer references them.
            removeTasks(partner.getTasks());
            partner.setTasks(null);
            entityManager.remove(partner);
            // Only providers get the extra steps: export tasks tied to the provider's uuid are
            // disabled, then the deletion service is given the provider.
            if (partner.getPartnerType() == PartnerTypeEnum.Provider) {
                disableReceivers(partner);
                deleteProviderService.deleteProvider((Provider) partner);
            }
            logger.debug("removePartnerById(long) - end");
        } catch (Exception e) {
            logger.error("removePartnerById", e);
            throw new IllegalStateException("Failed to remove partner " + id, e);
        }
    }

    private void removeTasks(Set<Task> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }

        for (Task task : tasks) {
            taskManager.deleteTask(task.getId());
        }
    }

    private void disableReceivers(Partner partner) {
        // Looks up export tasks by the partner's uuid and only flips each one's enabled flag to
        // false.
        List<Task> tasks = taskManager.getAllExportTasksForProvider(partner.getUuid());
        for (Task task : tasks) {
            task.setEnabled(false);
        }
    }

    @Transactional
    public void update(Partner partner) throws DataValidationException {
        // The stored row supplies the creation date, so the incoming object cannot change it; the
        // update date is reset to now on every call.
        Partner partnerDb = entityManager.find(Partner.class, partner.getId());
        partner.setCreatedDate(partnerDb.getCreatedDate());

        // Same uuid default as create: an empty uuid becomes the id as text.
        if (StringUtils.isEmpty(partner.getUuid())) {
            partner.setUuid(String.valueOf(partner.getId()));
        }
        partner.setUpdateDate(new Date());

        // Validation runs after the defaults are filled in, so it checks the uuid and dates that
        // will be merged.
        PartnerValidator validator = new PartnerValidator(entityManager);
        validator.validatePartner(partner);

        // merge copies the given object's state onto the managed row instead of attaching the
        // given instance.
        entityManager.merge(partner);
    }

    @Override
    @Transactional
    public Provider getProvider(long id) {
        // Same load-then-inject pattern as getPartner, typed to Provider.
        Provider provider = entityManager.find(Provider.class, id);
        this.injectEndpointToPartnerTask(provider);
        return provider;
    }

    @Transactional
    public Publisher getPublisher(long id) {
        Publisher publisher = entityManager.find(Publisher.class, id);
        this.injectEndpointToPartnerTask(publisher);
        return publisher;
    }

    @Transactional
    public Publisher getPublisherByName(String publisherName) {
        Query query = entityManager.createNamedQuery("Publisher.byName");
        query.setParameter("NAME", publisherName);
        Publisher publisher = (Publisher) EntityQueryTemplate.executeQueryWithSingleResult(query);
        this.injectEndpointToPartnerTask(publisher);
        return publisher;
    }

    @Transactional
    public Provider getProviderByName(String name) {
        Query query = entityManager.createNamedQuery("Provider.byName");
        query.setParameter("NAME", name);
        Provider provider = (Provider) EntityQueryTemplate.executeQueryWithSingleResult(query);
        this.injectEndpointToPartnerTask(provider);
        return provider;
    }

    @Transactional
    public List<Partner> getAllProviders() {
        // Endpoint details are not injected here, unlike getAllPublishers and getAllPartners; the
        // providers are copied into a new Partner-typed list.
        List<Provider> providers = this.getAllProviders(false);
        return providers.isEmpty() ? Lists.newArrayList() : Lists.newArrayList(providers);
    }

    @Transactional
    public List<Partner> getAllPublishers() {
        // Publishers are loaded with endpoint details injected, then copied into a Partner-typed
        // list.
        List<Publisher> partners = this.getAllPublishers(true);
        return partners.isEmpty() ? Lists.newArrayList() : Lists.newArrayList(partners);
    }

    @Transactional(readOnly = true)
    public long countProviders() {
        // The count query's single result is unboxed to long, so it must come back as a Long or
        // the cast fails.
        return (long) entityManager.createNamedQuery("Provider.countAll").getSingleResult();
    }

    @Transactional(readOnly = true)
    public long countPublishers() {
        return (long) entityManager.createNamedQuery("Publisher.countAll").getSingleResult();
    }

    @Transactional(readOnly = true)
    public List<String> getPartnerUuids() {
        // Native SQL against the PARTNER table returning every stored uuid as a raw list.
        Query q = entityManager.createNativeQuery("select uuid from PARTNER");
        return q.getResultList();
    }

    @Transactional(readOnly = true)
    public List<Long> mapUuidToId(List<String> ids) {
        // Uuids with no matching partner are simply absent, so the returned ids may be fewer than
        // the input and have no guaranteed order relative to it.
        Query q = entityManager.createQuery("select p.id from Partner p where p.uuid in (:uuids)");
        q.setParameter("uuids", ids);
        return q.getResultList();
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setDeleteProviderService(EPGDeleteProviderService deleteProviderService) {
        this.deleteProviderService = deleteProviderService;
    }

    //I.e. want to inject detail information for provider associated task or not.
    @SuppressWarnings("unchecked")
    @Override
    public List<Provider> getAllProviders(boolean injectEndpointDetail) {
        // With false, the loaded providers are returned without endpoint details on their tasks.
        Query query = entityManager.createNamedQuery("Provider.findAll");
        List<Provider> providersList = (List<Provider>) query.getResultList();
        if (injectEndpointDetail) {
            this.injectEndpointToPartnerTask(providersList);
        }
        return providersList;
    }

    @Transactional
    public List<Partner> getAllProvidersWithTaskInfo() {
        List<Provider> providers = this.getAllProviders(false);
        // Calling isEmpty on each task set inside the transaction forces a lazily fetched set to
        // load, so the tasks can be read after the method returns even though endpoint details are
        // not injected.
        providers.stream().forEach((provider) -> {
            provider.getTasks().isEmpty();
        });
        return providers.isEmpty() ? Lists.newArrayList() : Lists.newArrayList(providers);
    }

    @SuppressWarnings("unchecked")
    public List<Publisher> getAllPublishers(boolean injectEndpointDetail) {
        logger.debug("getAllPublisher() - start");
        // Same query-then-optional-injection pattern as getAllProviders(boolean).
        Query query = entityManager.createNamedQuery("Publisher.findAll");
        List<Publisher> publishers = (List<Publisher>) query.getResultList();
        if (injectEndpointDetail) {
            this.injectEndpointToPartnerTask(publishers);
        }
        logger.debug("getAllPublisher() - end");
        return publishers;
    }

    @SuppressWarnings("unchecked")
    public List<Partner> getAllPartners(boolean injectEndpointDetail) {
        // getAllPartners() calls this with true.
        Query query = entityManager.createNamedQuery("Partner.findAll");
        List<Partner> partners = query.getResultList();
        if (injectEndpointDetail) {
            this.injectEndpointToPartnerTask(partners);
        }
        return partners;
    }

}
