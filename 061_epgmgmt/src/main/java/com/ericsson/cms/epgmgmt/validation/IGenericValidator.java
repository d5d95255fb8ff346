package com.ericsson.cms.epgmgmt.validation;

/**
 * Common validations for Provider and Publisher.
 *
 */
public  interface IGenericValidator {

}
