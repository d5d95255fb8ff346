package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Contract;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Checks a contract before it is stored; implementations get the deal, field and entity managers
 * so they can look up related data, and signal rejection by throwing.
 */
public interface IContractValidator {
  
  /**
   * validate parameters of contract
   * 
   * @param instance
   * @param dealManager
   * @param fieldManager 
   * @param entityManager
   * @throws ContractManagerValidationException
   */
  public void validate(Contract instance, IDealManager dealManager,
          IFieldManager fieldManager, EntityManager entityManager) 
          throws ContractManagerValidationException;

}
