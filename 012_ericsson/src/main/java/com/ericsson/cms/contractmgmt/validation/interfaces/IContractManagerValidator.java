package com.ericsson.cms.contractmgmt.validation.interfaces;

import javax.ejb.Local;

/**
 * This interface validates the contracts.
 *
 */
@Local
public interface IContractManagerValidator {

}
