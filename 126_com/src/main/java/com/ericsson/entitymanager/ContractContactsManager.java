/*
 * Creates, updates, deletes and looks up contract contacts through the injected EntityManager.
 * After each successful create, update or delete it writes an audit entry under the contract audit
 * type. persist and merge first run validate, which loads the contacts already stored for the same
 * contract through findByContract and passes them, together with the contact being saved, to
 * ContractContactsValidator. A validation failure stops the operation before anything is written
 * or audited. Contacts of a contract can be listed with findByContract's fixed query or with
 * getContractContacts, which sorts through QueryBuilder.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.ContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractContactsValidator;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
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
 * ContractContacts
 * manages all the set of methods that allow system to manage contractContacts
 * entities
 * 
 */
@Stateless
@Local(IContractContactsManager.class)
public class ContractContactsManager 
       implements IContractContactsManager {
  /**
   * Receives the debug traces and the failures that each method logs before rethrowing.
   */
  private static final Log log = LogFactory.getLog(ContractContactsManager.class);

  // Persistence Context injection
  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;
  
  /**
   * Receives the create, update and delete audit entries; its logAudit adds the user and the time.
   */
  @EJB
  private IAuditManager auditManager;
  
  /**
   * Created with the bean rather than injected, and used only by validate.
   */
  private IContractContactsValidator contactsValidator = new ContractContactsValidator();

  /** {@inheritDoc} */
  public void persist(ContractContacts transientInstance) 
         throws ContractManagerValidationException {
    log.debug("persisting ContractContacts instance");
    try {
      // Validation runs first, so an invalid contact is neither persisted nor audited, and the
      // caller receives ContractManagerValidationException.
      validate(transientInstance);
      entityManager.persist(transientInstance);
      log.debug("persist successful");
      // MessageFormat arguments are positional: the contact name fills index 0 of the
      // audit.contract.contact.create pattern and the id fills index 1.
      Object[] values = { transientInstance.getName(),
                          transientInstance.getIdContact() };
      auditManager.logAudit(AuditType.CONTRACT.getValue(),
                            AuditAction.CREATE.getValue(), 
                            MessageFormat.format(AuditMessages.
                                                 getString("audit.contract.contact.create"), 
                                                 values));
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  public void remove(ContractContacts persistentInstance) {
    log.debug("removing ContractContacts instance");
    try {
      // Removal skips validation; the audit text is built from the removed instance's name and id
      // after the EntityManager call.
      entityManager.remove(persistentInstance);
      log.debug("remove successful");
      Object[] values = { persistentInstance.getName(),
                          persistentInstance.getIdContact() };
      auditManager.logAudit(AuditType.CONTRACT.getValue(),
                            AuditAction.DELETE.getValue(), 
                            MessageFormat.format(AuditMessages.
                                                    getString("audit.contract.contact.delete"), 
                                                    values));
    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  public ContractContacts merge(ContractContacts detachedInstance) 
         throws ContractManagerValidationException {
    log.debug("merging ContractContacts instance");
    try {
      validate(detachedInstance);
      // The managed copy is returned, but the audit message reads the name and id from the
      // detached argument.
      ContractContacts result = entityManager.merge(detachedInstance);
      log.debug("merge successful");
      Object[] values = { detachedInstance.getName(),
                          detachedInstance.getIdContact() };
      auditManager.logAudit(AuditType.CONTRACT.getValue(),
                            AuditAction.UPDATE.getValue(), 
                            MessageFormat.format(AuditMessages.
                                                    getString("audit.contract.contact.update"), 
                                                    values));
      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  /** {@inheritDoc} */
  public ContractContacts findById(long id) {
    log.debug("getting ContractContacts instance with id: " + id);
    try {
      // Returns null when no contact has this id, as EntityManager.find does.
      ContractContacts instance = entityManager.find(
              ContractContacts.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }


  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override
  public List<ContractContacts> findByContract(long contractId) {
    try {
      // The long contract id is concatenated into the JPQL text; an id with no contacts yields an
      // empty list.
      Query query = entityManager.createQuery(
              "SELECT contacts from ContractContacts contacts WHERE contacts.contract.idContract = " 
                      + contractId);
      log.debug("get successful");
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }
  

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  public List<ContractContacts> getContractContacts(Long contractKey, String orderBy, boolean isAscending) {
    SearchCriteria criteria = new SearchCriteria();
    Entity e = new Entity("ContractContacts", ContractContacts.class, "contractContacts");

    // Ascending unless isAscending is false; orderBy is used as the sort property name.
    SortingOrder sortOrder = SortingOrder.ASCENDING;
    if (isAscending == false) {
      sortOrder = SortingOrder.DESCENDING;
    }
    e.addParameter(new SortParameter(orderBy, sortOrder));
    // Filters on the contract property with the key as a numeric value. No paging is set, so all
    // of the contract's contacts are returned.
    e.addParameter(new ValueParameter("contract", SearchType.NUMERIC, contractKey));
    criteria.addParameter(e);
    String s = getQuery(criteria);
    Query query = entityManager.createQuery(s);
    return query.getResultList();
  }

  private String getQuery(SearchCriteria criteria) {
    return QueryBuilder.newInstance().buildQuery(criteria);
  }
  
  /**
   * Validates object on creation or on update process
   * 
   * @param instance
   * @throws ContractManagerValidationException
   */
  private void validate(ContractContacts instance) 
          throws ContractManagerValidationException {
    
    try {
      // The validator takes a set of candidate contacts; here it holds only the one being saved.
      Set<ContractContacts> contacts = new HashSet<ContractContacts>(0);
      List<ContractContacts> existentContacts = null;
      // A contact with no contract gets a null list of existing contacts, so the validator
      // receives null rather than an empty list.
      if (null != instance.getContract()) { 
        // The query result is copied into a new ArrayList before being handed to the validator.
        existentContacts = new ArrayList<ContractContacts>(
                findByContract(instance.getContract().getIdContract()));
      }
      contacts.add(instance);
      contactsValidator.validate(contacts, existentContacts);
    } catch (ContractManagerValidationException e) {
      // Validation failures and runtime failures are both logged and rethrown unchanged, so
      // persist and merge stop before touching the EntityManager.
      log.error("ContractContact Validation failed", e);
      throw e;
    } catch (RuntimeException e) {
      log.error("RuntimeException inside ContractContact Validation ", e);
      throw e;
    }
  }
}
