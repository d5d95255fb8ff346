package com.ericsson.cms.contractmgmt.validation;

/**
 * Base interface for contract management validation.
 * 
 */
public interface ICMValidator {

}
