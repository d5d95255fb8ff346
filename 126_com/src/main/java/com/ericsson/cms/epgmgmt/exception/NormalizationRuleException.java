package com.ericsson.cms.epgmgmt.exception;

/**
 * Runtime exception for normalization process/rule execution failure
 */
public class NormalizationRuleException  extends RuntimeException{
	/**
	 * Only a cause-wrapping constructor exists, so every normalization failure must supply the
	 * underlying throwable.
	 */
	private static final long serialVersionUID = 3767017217705184266L;

	public NormalizationRuleException(String message, Throwable cause){
        super(message, cause);
    }
}
