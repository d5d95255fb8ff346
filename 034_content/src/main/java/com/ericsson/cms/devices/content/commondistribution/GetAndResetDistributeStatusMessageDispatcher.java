package com.ericsson.cms.devices.content.commondistribution;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the previously recorded distribution steps with their statuses, then merges the current
 * steps into the stored set and resets every step's LAST_DISTRIBUTED flag to NO.
 */
public class GetAndResetDistributeStatusMessageDispatcher extends ContentMessageDispatcher {

	private static final String TITLE_ID = "titleId";//mandatory
	private static final String CURRENT_STEPS = "currentSteps";//mandatory
	private static final String CURRENT_STEP_METHODS = "currentStepMethods";
	
	private static final String LAST_DISTRIBUTED_STEPS = "lastDistributedStepsList";
	private static final String LAST_DISTRIBUTED_STEPS_STATUS = "lastDistributedStepsStatusList";
	
	private static final String PROPERTY_DIST_STEPS = "DIST_STEPS";
	private static final String PROPERTY_DIST_STEP_METHODS = "DIST_STEP_METHODS";
	private static final String PROPERTY_LAST_DISTRIBUTED = "LAST_DISTRIBUTED";
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		Util.validateRequired(message, TITLE_ID, CURRENT_STEPS);
	
		long titleId = Util.getLongValue(message, TITLE_ID);
		String currentSteps = Util.getStringValueTrimmed(message, CURRENT_STEPS);
		// Not validated as required. When it is missing or has fewer comma-separated entries than
		// currentSteps, a new step without a matching entry gets an empty method.
		String currentStepMethods = Util.getStringValueTrimmed(message, CURRENT_STEP_METHODS);

		List<String> lastDistributedStepsList  = new ArrayList<String>();
		List<String> lastDistributedStepsStatusList  = new ArrayList<String>();
		
		//get previous distribution detail before perform the action into workflow
		String lastDistSteps = EjbServicesProvider.getTitleManager().getProperty(titleId, PROPERTY_DIST_STEPS);
		String lastDistStepMethods = EjbServicesProvider.getTitleManager().getProperty(titleId, PROPERTY_DIST_STEP_METHODS);
		// The old values are read before anything is reset, so the response reports the statuses
		// as they were before this call.
		if(lastDistSteps!=null && !lastDistSteps.isEmpty()) {
			String[] lastDistStepArr = lastDistSteps.split(",");
			for(String lastDistStep : lastDistStepArr) {
				//compute two arrays for later use
				String status = EjbServicesProvider.getTitleManager().getProperty(titleId, lastDistStep+"."+PROPERTY_LAST_DISTRIBUTED);
				lastDistributedStepsList.add(lastDistStep);
				// A step with no stored status is reported as NO, which keeps the two lists the
				// same length and in the same order.
				lastDistributedStepsStatusList.add(status==null?"NO":status);
			}
		}
		
		//clear previous status, merge distribution detail saved to be used with current one, and clear previous status
		List<String> mergedDistributedStepsList  = new ArrayList<String>(lastDistributedStepsList);
		if(lastDistStepMethods==null) {
			lastDistStepMethods = "";
		}
		if(currentSteps!=null && !currentSteps.isEmpty()) {
			String[] currentStepArray = currentSteps.split(",");
			String[] currentStepMethodArray = currentStepMethods==null ? new String[0] : currentStepMethods.split(",");
			
			//compute merged distributedSteps list and corresponding distribution method list
			for(int i=0; i<currentStepArray.length; i++) {
				// Only new steps append their method, so the method list stays aligned by position
				// with the merged step list. Example: stored A with methods m1, and current A,B
				// with methods x,y, gives steps A,B and methods m1,y.
				if(!mergedDistributedStepsList.contains(currentStepArray[i])) {
					mergedDistributedStepsList.add(currentStepArray[i]);
					lastDistStepMethods = lastDistStepMethods + (lastDistStepMethods.isEmpty()?"":",") + (i<currentStepMethodArray.length ? currentStepMethodArray[i] : "");
				}
			}
		}
		
		//clear status for all distribution steps
		for(String distributedStep: mergedDistributedStepsList){
			EjbServicesProvider.getTitleManager().setProperty(titleId, distributedStep+"."+PROPERTY_LAST_DISTRIBUTED, "NO");
		}

		//save current distribution detail for later distribution
		EjbServicesProvider.getTitleManager().setProperty(titleId, PROPERTY_DIST_STEPS, getCSVString(mergedDistributedStepsList));
		EjbServicesProvider.getTitleManager().setProperty(titleId, PROPERTY_DIST_STEP_METHODS, lastDistStepMethods);
		
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(LAST_DISTRIBUTED_STEPS, lastDistributedStepsList); 
		response.putValue(LAST_DISTRIBUTED_STEPS_STATUS, lastDistributedStepsStatusList); 
		
		return response;
	}
}
