package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderValidator;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the ICopyrightHolderManager interface
 */
@Local(ICopyrightHolderManager.class)
@Stateless
public class CopyrightHolderManager implements ICopyrightHolderManager {

    private static final Log log = LogFactory.getLog(CopyrightHolderManager.class);

    /**
     * Used only by getRecipients to load the stored contacts of a holder.
     */
    @EJB
    private ICopyHolderContactsManager contactsManager;

    @EJB
    private IAuditManager auditManager;
    /**
     * Both validators are created directly per bean instance. The holder validator is the one that
     * receives fieldManager, entityManager and this manager.
     */
    private final ICopyrightHolderValidator validator = new CopyrightHolderValidator();
    private final ICopyrightHolderContactsValidator contactsValidator = new CopyrightHolderContactsValidator();

    /**
     * Used here only as an argument to the holder validator.
     */
    @EJB
    private IFieldManager fieldManager;

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Validates with isUpdate false before inserting. There is no try block, so validation and
     * persistence exceptions reach the caller without being logged here.
     */
    public void persist(CopyrightHolder transientInstance) throws ContractManagerValidationException {
        log.debug("persisting CopyrightHolder instance");
        validate(transientInstance, false);
        entityManager.persist(transientInstance);
        log.debug("persist successful");
        Object[] values = { transientInstance.getName(), transientInstance.getIdCopyrightHolder() };
        auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.CREATE.getValue(), MessageFormat.format(AuditMessages
                .getString("audit.copyright.create"), values));        
        // Recipients are looked up after the persist, by this holder's id, just before the
        // "created" e-mail goes out.
        sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
    }

    /**
     * The recipients and name are captured before the remove, so the notification does not depend
     * on querying contacts of a holder already scheduled for deletion.
     */
    public void remove(CopyrightHolder persistentInstance) {
        log.debug("removing CopyrightHolder instance");
        Set<String> recipients = getRecipients(persistentInstance);
        String name = persistentInstance.getName();
        entityManager.remove(persistentInstance);
        log.debug("remove successful");
        Object[] values = { persistentInstance.getName(), persistentInstance.getIdCopyrightHolder() };
        auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages
                .getString("audit.copyright.delete"), values));        
        sendEmail(name, recipients, "deleted");
    }

    /**
     * Validates with isUpdate true. The detached argument is validated, audited and used for the
     * recipient lookup, while the managed copy from merge is returned.
     */
    public CopyrightHolder merge(CopyrightHolder detachedInstance) throws ContractManagerValidationException {
        log.debug("merging CopyrightHolder instance");
        validate(detachedInstance, true);        
        CopyrightHolder result = entityManager.merge(detachedInstance);
        log.debug("merge successful");
        Object[] values = { detachedInstance.getName(), detachedInstance.getIdCopyrightHolder() };
        auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.UPDATE.getValue(), MessageFormat.format(AuditMessages
                .getString("audit.copyright.update"), values));
        sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
        return result;
    }

    /**
     * Null when no holder has this key.
     */
    public CopyrightHolder findById(long id) {
        log.debug("getting CopyrightHolder instance with id: " + id);
        CopyrightHolder instance = entityManager.find(CopyrightHolder.class, id);
        log.debug("get successful");
        return instance;
    }

    @SuppressWarnings("unchecked")
    public List<CopyrightHolder> getAllCopyrightHolders() {
        Query query = entityManager.createQuery("SELECT copyrightholder from CopyrightHolder copyrightholder");
        log.debug("get successful");
        return query.getResultList();
    }

    /**
     * Example: start 20 and length 10 return rows 21 to 30 of the sorted result. Paging is applied
     * both to the criteria and directly on the query.
     */
    public List<CopyrightHolder> getCopyrightHolders(int start, int length, String sortProperty, boolean isAscending) {
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("CopyrightHolder", CopyrightHolder.class, "copyright");
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (!isAscending) {
            sortOrder = SortingOrder.DESCENDING;
        }
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        criteria.addParameter(e);
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);
        String s = getQuery(criteria);
        Query query = entityManager.createQuery(s);
        query.setFirstResult(start);
        // A length of 0 is treated as "no limit" by passing Integer.MAX_VALUE, so start 20 with
        // length 0 returns every row from the 21st on.
        query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());
        return query.getResultList();
    }

    private String getQuery(SearchCriteria criteria) {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }

    /**
     * Counts all holders with no filter, using the same entity alias as the listing query. The
     * Long result is narrowed to int.
     */
    public int count() {
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("CopyrightHolder", CopyrightHolder.class, "copyright");
        criteria.addParameter(e);
        String s = QueryBuilder.newInstance().buildCountQuery(criteria);
        Query query = entityManager.createQuery(s);
        long count = (Long) query.getSingleResult();
        return (int) count;
    }

    /**
     * Sends the email with the CopyrightHolder being created, deleted or updated
     *
     * @param name the copyright holder name
     * @param recipients the recipients of the email
     * @param activity the operation activity (created/deleted/modified)
     */
    private void sendEmail(String name, Set<String> recipients, String activity) {
        try {
            String subject = "Copyright Holder " + activity;
            String body = "Copyright Holder " + name + " was " + activity;
            MailUtil.sendMail(subject, body, recipients);
        } catch (Exception e) {
            log.error("Error sending email to recipients: " + e.getLocalizedMessage());
        }
    }

    /**
     * Collects the recipients for receiving email notifications
     *
     * @param copyrightHolder the copyright holder to retrieve the contacts from
     * @return the recipients list
     */
    private Set<String> getRecipients(CopyrightHolder copyrightHolder) {
        // A Set, so an address shared by several contacts receives one mail. Contacts whose notify
        // flag is null or false are skipped. The null check comes first so the Boolean is never
        // unboxed while null.
        Set<String> recipients = new HashSet<String>();
        for (CopyHolderContacts copyrightHolderContact : contactsManager.findByCopyrightHolder(copyrightHolder
                .getIdCopyrightHolder())) {
            if (copyrightHolderContact.getNotify()!=null && copyrightHolderContact.getNotify()) {
                recipients.add(copyrightHolderContact.getEmail());
            }
        }
        return recipients;
    }
    
    /**
     * @see com.ericsson.service.ICopyrightHolderManager#getAllCopyrightHoldersWithExpiringContracts()
     */
    @SuppressWarnings("unchecked")
    public List<ExpiringDetail> getAllCopyrightHoldersWithExpiringContracts() {
        // Joins holders, their contracts and their contacts, keeping contracts whose expiry falls
        // between now and one day ahead and contacts with notify 'Y'. Each row is one holder,
        // contract, expiry and e-mail, so a holder with two notifying contacts yields two rows per
        // contract. The tab characters separate the concatenated pieces, and the interval
        // arithmetic relies on database-specific SQL.
        String sql = "select distinct ch.name as top_name,c.name as next_name,c.expiry_date,cc.email from CM_COPYRIGHT_HOLDER ch"+
                     "\tjoin CM_CONTRACT c on ch.id_copyrightholder = c.id_copyrightholder "+
                     " join CM_COPY_HOLDER_CONTACTS cc on ch.id_copyrightholder = cc.id_copyrightholder "+
                     "where c.expiry_date between current_timestamp and (current_timestamp + interval '1 days')" +
                     "\tand cc.notify = 'Y'" +
                     "\torder by ch.name,c.name";
        Query query = entityManager.createNativeQuery(sql);
        List<Object[]> resultList = query.getResultList();
        // Columns are read by position, so the SELECT order must stay holder name, contract name,
        // expiry date, email to match the ExpiringDetail constructor.
        return resultList.stream().map(rep -> new ExpiringDetail((String) rep[0],
                (String) rep[1],
                (Date) rep[2],
                (String) rep[3])).collect(Collectors.toList());
    }
    
    /**
     * Loads the holder with its documents, contacts, custom field values, each value's field and
     * that field's values in a single query. DISTINCT collapses the duplicate root rows that
     * joining several collections produces.
     */
    @SuppressWarnings("unchecked")
    public CopyrightHolder getFullCopyritghHolderForXml(final Long key) {
        CopyrightHolder copyrightHolder = null;
        Query query = entityManager.createQuery("SELECT DISTINCT ch " +
                                      "FROM CopyrightHolder ch LEFT JOIN FETCH ch.copyHolderDocuments "+
                                      " LEFT JOIN FETCH ch.copyHolderContacts "+
                                      " LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf LEFT JOIN FETCH chcf.field fld " + 
                                      " LEFT JOIN FETCH fld.customLicFieldValues fldCF " + 
              " WHERE ch.idCopyrightHolder = :ID");
        query.setParameter("ID", key);
        log.debug("get successful");
        try {
            copyrightHolder = (CopyrightHolder) query.getSingleResult();
        } catch (final NoResultException e ) {
            log.error("the copyright is not exist.", e );
        }
        return copyrightHolder;
    }

    /**
     * Same fetch graph, keyed by external id, but with no catch. When no holder matches,
     * NoResultException propagates to the caller.
     */
    public CopyrightHolder getFullCopyritghHolderForXmlByExternalId(final String externalId) {
        Query query = entityManager.createQuery("SELECT DISTINCT ch " +
                                      "FROM CopyrightHolder ch LEFT JOIN FETCH ch.copyHolderDocuments "+
                                      " LEFT JOIN FETCH ch.copyHolderContacts "+
                                      " LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf LEFT JOIN FETCH chcf.field fld " + 
                                      " LEFT JOIN FETCH fld.customLicFieldValues fldCF " + 
              " WHERE ch.externalId = :ID");
        query.setParameter("ID", externalId);
        log.debug("get successful");
        return (CopyrightHolder) query.getSingleResult();
    }

    /**
     * {@inheritDoc}
     */
    public CopyrightHolder findByName(String name) {
        log.debug("getting CopyrightHolder instance with name: " + name);
        try {
            Query query = entityManager
                    .createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch WHERE ch.name = :name");
            query.setParameter("name", name);
            log.debug("get successful");
            return (CopyrightHolder) query.getSingleResult();            
        } catch (final NoResultException e ) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     * @see com.ericsson.service.ICopyrightHolderManager#findByExternalId(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    public CopyrightHolder findByExternalId(String externalId) {
        // Takes the first of the matches, or null if there are none. The query has no ORDER BY, so
        // with several matches the one returned is not determined by this code.
        log.debug("getting CopyrightHolder instance with id: " + externalId);
        Query query = entityManager.createQuery("SELECT copyrightholder from CopyrightHolder " +
                                      "copyrightholder WHERE copyrightholder.externalId = :externalId");
        query.setParameter("externalId", externalId);
        List<CopyrightHolder> result = query.getResultList();
        return ((result != null) && result.size() > 0 ? result.get(0) : null);
    }
    
    /**
     * The contacts validator is given the holder's collection and a copy of that same collection
     * as the existing contacts. The holder's contacts are therefore checked against each other
     * rather than against stored rows. This step is skipped when the holder has no contacts.
     */
    private void validate(CopyrightHolder instance,boolean isUpdate) throws ContractManagerValidationException {
            validator.validate(instance, fieldManager, entityManager, this, isUpdate);            
            if( !instance.getCopyHolderContacts().isEmpty() ) {
                List<CopyHolderContacts> existentContacts = new ArrayList<CopyHolderContacts>(instance.getCopyHolderContacts());
                contactsValidator.validate(instance.getCopyHolderContacts(), existentContacts);
            }
    }
    

}
