package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

public interface ICopyrightHolderValidator {
  
  /**
   * validate parameters of copyright holder
   * 
   * @param copyrightHolder
   * @param fieldManager 
   * @param entityManager
   * @throws ContractManagerValidationException
   */
  public void validate(CopyrightHolder copyrightHolder,
          IFieldManager fieldManager, EntityManager entityManager) 
          throws ContractManagerValidationException;

}
