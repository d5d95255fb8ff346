/*
 * Holds the status codes, the response version and the enums whose constant names are the only
 * values CISHelperUtil accepts when it checks a registration request.
 */
package com.ericsson.cms.cis;

public class CISConstants {
	
	public static final int ERRORCODE_INCOMPLETE_MESSAGE = 1;
	
	public static final int ERRORCODE_MESSAGE_VALIDATION_FAILED = 2;
	
	public static final int ERRORCODE_REGISTRATION_OVERLAP = 3;
	
	public static final int ERRORCODE_QUERY_FAILED = 4;
	
	public static final int ERRORCODE_UNSUPPORTED_PROTOCOL = 6;
	
	public static final int ERRORCODE_NOT_SUPPORTED = 12;
	
	public static final int ERRORCODE_GENERAL_ERROR = 18;
	
	/**
	 * Zero means success; any code here becomes the numeric status class of a response.
	 */
	public static final int SUCCESS = 0;
	
	public static final String VERSION = "1.0";
	
	public static final String CIS_PREFIX = "CIS_";
	
	/**
	 * Matched as a prefix, so SOAP_1_2 passes as well as SOAP.
	 */
	public static enum SUPPORTED_PROTOCOLS {
		SOAP
	}
	
	public static enum SUPPORTED_CALLOUT_MESSAGES {
		CISNotification
	}
	
	public static enum SUPPORTED_METADATA_SPECS {
		CL3_0, CL3_0_I02, CL1_1
	}
	
	public static enum SUPPORTED_FIELD_ALIAS {
		Provider, Product, Provider_ID, Verb, App, Year, Licensing_Window_Start, Licensing_Window_End
	}

}
