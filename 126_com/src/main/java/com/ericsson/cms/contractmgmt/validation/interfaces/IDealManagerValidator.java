package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Deal;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Checks a deal before it is stored; unlike the other validators it also receives the license
 * manager, so deal checks can consult license data.
 */
public interface IDealManagerValidator {
  
  /**
   * validate parameters of deal
   * 
   * @param instance
   * @param licenseManager
   * @param fieldManager 
   * @param entityManager
   * @throws ContractManagerValidationException
   */
  public void validate(Deal instance,
                       ICMLicenseManager licenseManager,
                       IFieldManager fieldManager, EntityManager entityManager)
                       throws ContractManagerValidationException;

}
