package com.sysavio.neptune.rolemgmt.service;

/**
 * Exception thrown by Neptune CMS services and code responsible for managing 
 * the CMS Role entity validation.
 */
public class RoleValidationException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible as long as the class shape is kept.
	 */
	private static final long serialVersionUID = -2374450518055526625L;

	/**
	 * Checked exception, so every caller of IRoleValidityService.validate must handle or declare
	 * it.
	 */
	public RoleValidationException(){
		
	}
	
	public RoleValidationException(String message, Throwable cause){
		super(message, cause);
	}
	
	public RoleValidationException(String message){
		super(message);
	}

	public RoleValidationException(Throwable cause){
		super(cause);
	}
}
