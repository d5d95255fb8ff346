package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.License;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Checks a license before it is stored, using the field and entity managers for lookups and
 * throwing to reject it.
 */
public interface ILicenseValidator {
  
  /**
   * validate parameters of license
   * 
   * @param instance
   * @param fieldManager 
   * @param entityManager
   * @throws ContractManagerValidationException
   */
  public void validate(License instance,
          IFieldManager fieldManager, EntityManager entityManager) 
          throws ContractManagerValidationException;

}
