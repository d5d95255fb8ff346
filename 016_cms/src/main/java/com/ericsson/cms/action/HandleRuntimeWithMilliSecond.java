/*
 * Converts a process variable holding a duration like h:mm:ss.mmm into hh:mm:ss, rounding any
 * nonzero milliseconds up to the next whole second, and writes the result back into the same
 * variable.
 */
package com.ericsson.cms.action;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class HandleRuntimeWithMilliSecond implements ActionHandler {

	private static final long serialVersionUID = 11L;

	private static final Logger LOGGER = Logger.getLogger(HandleRuntimeWithMilliSecond.class);

	/**
	 * Name of the process variable to read and overwrite, not the duration itself.
	 */
	private String runTime;

	private String format(String runTime){

		String outputRuntime = "";
		String reg = "([0-9]{1,2}):([0-5]{0,1}[0-9]):([0-5]{0,1}[0-9])\\.([0-9]{1,3})";
		// matches() requires the whole string to fit the pattern, so any other input yields an
		// empty result.
		if  (runTime.matches(reg)) 
		{  
			Pattern pattern = Pattern.compile(reg);
			Matcher m = pattern.matcher(runTime);   

			if (m.find()) {
				int hours   = Integer.valueOf(m.group(1));
				int minutes = Integer.valueOf(m.group(2));
				int seconds = Integer.valueOf(m.group(3));
				int milliSeconds = Integer.valueOf(m.group(4));

				// Any fraction rounds up and carries through seconds and minutes: 1:59:59.5 gives
				// seconds 60, so 00 carry 1; minutes 60, so 00 carry 1; hour 2; output 02:00:00.
				int incSec = milliSeconds > 0 ? 1 : 0;

				int newSec = (seconds + incSec)%60;
				int incMin = (seconds + incSec)/60;

				int newMin = (minutes + incMin)%60;
				int incHr = (minutes + incMin)/60;

				int newHr = hours + incHr;
				outputRuntime = String.format("%1$02d", newHr)+":"+String.format("%1$02d", newMin)+":"+String.format("%1$02d", newSec);
			}

		} 

		LOGGER.debug("runtime input: " + runTime + ", Runtime output: "+outputRuntime);
		return outputRuntime;

	}

	public void execute(ExecutionContext context) throws Exception {
		if(context.getVariable(runTime) == null ){
			String errStr = "The Parameter runTime is not defined in the template!";
			LOGGER.error(errStr);
			throw new Exception(errStr);
		}		
		String runtime = (String)context.getVariable(runTime);
		String outputRuntime = format(runtime);
		if(outputRuntime.isEmpty())
			LOGGER.warn("runtime " + runtime + " format is invalid!!, check if it has format: hh:mm:ss.SS");

		// Invalid input is still written back, replacing the variable with an empty string.
		context.setVariable(runTime,outputRuntime);
	}

}
