/*
 * Stores a numeric ID string in the process variable named by idVar, built from two random numbers
 * and the current time in milliseconds.
 */
package com.ericsson.cms.action;

import java.text.DecimalFormat;
import java.util.Random;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class IDGenerator implements ActionHandler {

	private static final long serialVersionUID = 6183313431405141114L;

	private static final Logger logger = Logger.getLogger(IDGenerator.class);
	
	/**
	 * the variable name set by the action handler
	 */
	private String idVar;
	
	/**
	 * 
	 * basic logic to generate an ID
	 * 
	 */

	public void execute(ExecutionContext context) throws Exception {
		
		String varName= getIdVar();
		// A missing name fails here, before any ID is generated.
		if(varName == null || varName.isEmpty())
			throw new RuntimeException("variable name is not specified before calling this action handler!!");
		
		context.setVariable(varName, getNewId());

	}

	private synchronized String getNewId()
	{
		long t = System.currentTimeMillis();
		String IDString = "";

		// A digit 0-9 and an unpadded 0-99 precede the millisecond clock, so a 13-digit clock
		// gives 15 or 16 digits: 3, 7 and 1234567890123 give 371234567890123.
		IDString = String.valueOf(new Random().nextInt(10)) + new Random().nextInt(100) + t;

		t = Long.parseLong(IDString);

		DecimalFormat df = new DecimalFormat();
		df.setMinimumIntegerDigits(16);
		df.setMaximumIntegerDigits(16);

		String pattern = "0000000000000000";
		// The all-zero pattern left-pads to 16 digits, so that example becomes 0371234567890123.
		df.applyPattern(pattern);

		String id = df.format(t);
		logger.debug(id);
		return id;
	}

	public String getIdVar() {
		return idVar;
	}

	public void setIdVar(String idVar) {
		this.idVar = idVar;
	}
	

}
