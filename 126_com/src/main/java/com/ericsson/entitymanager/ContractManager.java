package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.ContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.ContractValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractValidator;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contract
 * manages all the set of methods that allow system to manage contract entities
 * 
 */
@Stateless
@Local(IContractManager.class)
@SuppressWarnings("unused")
public class ContractManager implements IContractManager {
  /**
   * Receives debug traces, operation failures, validation failures and mail errors.
   */
  private static final Log log = LogFactory.getLog(ContractManager.class);

  // Persistence Context injection
  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  /**
   * Receives create, update and delete audit entries for contracts.
   */
  @EJB
  private IAuditManager auditManager;

  /**
   * Used only as an argument to ContractValidator during validate.
   */
  @EJB
  private IDealManager dealManager;
  
  /**
   * getRecipients reads the stored contract contacts through this manager.
   */
  @EJB
  private IContractContactsManager contactsManager;
  
  /**
   * Used only as an argument to ContractValidator during validate.
   */
  @EJB
  private IFieldManager fieldManager;

  @EJB
  private IAuthorizationService authorizationService;

  /**
   * Both validators are created with the bean rather than injected, and are used only by validate.
   */
  private IContractValidator validator = new ContractValidator();

  private IContractContactsValidator contactsValidator = new ContractContactsValidator(); 

  /** {@inheritDoc} */
  public void persist(Contract transientInstance) 
         throws ContractManagerValidationException {
    log.debug("persisting Contract instance");
    try {
      // Validation runs before the write, so an invalid contract is neither persisted, audited nor
      // announced by mail.
      validate(transientInstance);
      entityManager.persist(transientInstance);
      log.debug("persist successful");
      Object[] values = { transientInstance.getName(),
                          transientInstance.getIdContract() };
      auditManager.logAudit(AuditType.CONTRACT.getValue(),
                            AuditAction.CREATE.getValue(), 
                            MessageFormat.format(AuditMessages.getString("audit.contract.create"), 
                                                 values));
      
      //sending notification mails to recipients
      sendEmail(transientInstance.getName(), 
                getRecipients(transientInstance), 
                "created");
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  public void remove(Contract persistentInstance) {
    log.debug("removing Contract instance");
    try {
      // collecting notification recipients before the contract is removed
      Set<String> recipients = getRecipients(persistentInstance);
      // The name is saved alongside the recipients so that the deletion mail can use it once the
      // entity is removed.
      String name = persistentInstance.getName();

      entityManager.remove(persistentInstance);
      log.debug("remove successful");
      // The audit text still reads the name and id from the instance after the remove call.
      Object[] values = { persistentInstance.getName(),
                          persistentInstance.getIdContract() };
      auditManager.logAudit(AuditType.CONTRACT.getValue(),
                            AuditAction.DELETE.getValue(), 
                            MessageFormat.format(AuditMessages.
                                                    getString("audit.contract.delete"), 
                                                    values));
      
      //sending notification mails to recipients
      sendEmail(name, recipients, "deleted");
      
    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  public List<Audit> logAuditDeleteCascade(Set<Deal> deals) {
    List<Audit> audits = new ArrayList<Audit>();
    return audits;
  }

  /** {@inheritDoc} */
  public Contract merge(Contract detachedInstance) 
         throws ContractManagerValidationException {
    log.debug("merging Contract instance");
    try {
      validate(detachedInstance);
      // The managed copy is returned, while the audit text and the mail recipients come from the
      // detached argument.
      Contract result = entityManager.merge(detachedInstance);
      log.debug("merge successful");
      Object[] values = { detachedInstance.getName(),
                          detachedInstance.getIdContract() };
      auditManager.logAudit(AuditType.CONTRACT.getValue(),
                            AuditAction.UPDATE.getValue(), 
                            MessageFormat.format(AuditMessages.
                                                    getString("audit.contract.update"), 
                                                    values));
      
      //sending notification mails to recipients
      sendEmail(detachedInstance.getName(), 
                getRecipients(detachedInstance), 
                "modified");
      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  public Contract findById(long id) {
    log.debug("getting Contract instance with id: " + id);
    try {
      // Returns null when no contract has this id; related collections are not fetched here,
      // unlike getFullContractById.
      Contract instance = entityManager.find(Contract.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }


  /** {@inheritDoc} */
  public Contract getFullContractById(Long id) {
    try {
      Query query = entityManager.
                    createQuery("SELECT contract from Contract contract " 
                    + "LEFT JOIN FETCH contract.copyrightHolder ch "
                    + "LEFT JOIN FETCH contract.contractContacts cc " 
                    + "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
                    + "LEFT JOIN FETCH contract.contractDocuments cd "
                    + "LEFT JOIN FETCH contract.contractType ct "
                    + "WHERE contract.idContract = :ID");
      log.debug("get successful");
      query.setParameter("ID", id);
      return (Contract) query.getSingleResult();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  public Contract getFullContractByExternalId(String id) {
    try {
      // Uses the same fetch plan keyed by externalId. getSingleResult throws NoResultException
      // when no contract carries the id and NonUniqueResultException when the query returns more
      // than one result.
      Query query = entityManager.
                    createQuery("SELECT contract from Contract contract "
                    + "LEFT JOIN FETCH contract.copyrightHolder ch " 
                    + "LEFT JOIN FETCH contract.contractContacts cc " 
                    + "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
                    + "LEFT JOIN FETCH contract.contractDocuments cd "
                    + "LEFT JOIN FETCH contract.contractType ct "
                    + "WHERE contract.externalId = :ID");
      log.debug("get successful");
      query.setParameter("ID", id);
      return (Contract) query.getSingleResult();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }
  
  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  public List<Contract> getAllContracts() {
    try {
      // Returns every contract without sorting, paging or fetching related data.
      Query query = entityManager.
                    createQuery("SELECT contract from Contract contract");
      log.debug("get successful");
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  public List<Contract> findByCopyrightHolder(long copyrightHolderId) {
    try {
      Query query = entityManager.
              createQuery("SELECT contract from Contract contract " +
                          "WHERE contract.copyrightHolder.idCopyrightHolder = "
                          + copyrightHolderId);
      log.debug("get successful");
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  @SuppressWarnings("unchecked")
  public List<Contract> getContracts(int start, int length, String orderBy, boolean isAscending) {
    SearchCriteria criteria = new SearchCriteria();
    Entity e = new Entity("Contract", Contract.class, "contract");

    // Ascending unless isAscending is false; orderBy is used as the sort property name.
    SortingOrder sortOrder = SortingOrder.ASCENDING;
    if (isAscending == false) {
      sortOrder = SortingOrder.DESCENDING;
    }
    e.addParameter(new SortParameter(orderBy, sortOrder));
    criteria.addParameter(e);
    criteria.setStartingRecordNumber(start);
    criteria.setRecordsCount(length);
    String s = getQuery(criteria);
    Query query = entityManager.createQuery(s);
    query.setFirstResult(start);
    // A record count of zero means no limit; start 0 with length 25 returns at most the first 25
    // contracts in the chosen order.
    query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE
            : criteria.getRecordsCount());
    return query.getResultList();
  }

  private String getQuery(SearchCriteria criteria) {
    return QueryBuilder.newInstance().buildQuery(criteria);
  }

  public int count() {
    SearchCriteria criteria = new SearchCriteria();
    Entity e = new Entity("Contract", Contract.class, "contract");
    criteria.addParameter(e);
    String s = QueryBuilder.newInstance().buildCountQuery(criteria);
    Query query = entityManager.createQuery(s);
    // The count query yields a Long, which is unboxed and then narrowed to int for the interface.
    long count = (long) (Long) query.getSingleResult();
    return (int) count;
  }


  /**
   * The subject and body are built from the adjective: the name X with deleted gives the subject
   * "Contract deleted" and the body "Contract X was deleted". Any exception from MailUtil is
   * caught and only logged, so mail problems never fail the calling operation.
   */
  private void sendEmail(String name, Set<String> recipients, String adjective) {
    try {
      String subject = "Contract " + adjective;
      String body = "Contract " + name + " was " + adjective;
      MailUtil.sendMail(subject, body, recipients);
    } catch (Exception e) {
      log.error("Error sending email to recipients: " + e.getLocalizedMessage());
    } 
  }

  private Set<String> getRecipients(Contract contract) {
    // A set drops duplicate addresses, so a person who is both a holder contact and a contract
    // contact receives a single mail.
    Set<String> recipients = new HashSet<String>();
    
    //getting list of copyright holder contacts for email notification
    CopyrightHolder copyrightHolder = entityManager.getReference(CopyrightHolder.class, contract.getCopyrightHolder().getIdCopyrightHolder());
    // The holder is obtained by id through getReference, so its contacts are reached through the
    // persistence context rather than through the passed contract's holder object.
    for (CopyHolderContacts copyrightHolderContact: copyrightHolder.getCopyHolderContacts()) {
      // Notify is a nullable Boolean; null counts as false.
      if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify()) {
        recipients.add(copyrightHolderContact.getEmail());
      }
    }
    
    //getting list of contract contacts for email notification
    for (ContractContacts contractContact : contactsManager.findByContract(contract.getIdContract())) {
      // Contract contacts come from the rows stored for this contract id, not from the instance's
      // own collection; the same rule of null as false applies.
      if (contractContact.getNotify() != null && contractContact.getNotify()) {
        recipients.add(contractContact.getEmail());
      }
    }
    
    return recipients;
    
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<ExpiringDetail> getAllContractsWithExpiringDeals() {
    // Returns distinct rows of contract name, deal name, expiry date and contact email for deals
    // whose expiry lies between now and now plus the contract's dealExpiryReminder, or 1 when that
    // is null, limited to contacts with notify set. Each notifiable contact gets its own row, so
    // one deal with two such contacts gives two details, sorted by contract and then deal name.
    Query query = entityManager
      .createQuery("select distinct new com.ericsson.ejb.ExpiringDetail(c.name, d.name, d.expiryDate, cc.email) "
        + "from Contract c inner join c.deals as d " 
        + "inner join c.contractContacts as cc "
        + "where d.expiryDate between systimestamp and (systimestamp + NVL(c.dealExpiryReminder, 1)) and cc.notify = true " 
        + "order by c.name, d.name");
    return query.getResultList();
  }

  /**
   * Validates object on creation or on update process
   * 
   * @param instance
   * @throws ContractManagerValidationException
   */
  private void validate(Contract instance) 
          throws ContractManagerValidationException {
    
    try {
      // ContractValidator runs first; when it throws, the contacts are not checked.
      validator.validate(instance, dealManager, fieldManager, entityManager);
      
      // Contacts are checked only when the collection is non-empty, and the list of existing
      // contacts passed to the validator is a copy of that same collection.
      if (!instance.getContractContacts().isEmpty()) {
        List<ContractContacts> existentContacts = new ArrayList<ContractContacts>(instance.getContractContacts());
        contactsValidator.validate(instance.getContractContacts(), existentContacts);
      }
      
    } catch (ContractManagerValidationException e) {
      // Validation failures and runtime failures are both logged and rethrown unchanged, so
      // persist and merge stop before the EntityManager call.
      log.error("Contract Validation failed", e);
      throw e;
    } catch (RuntimeException e) {
      log.error("RuntimeException inside Contract Validation ", e);
      throw e;
    }
  }
}
