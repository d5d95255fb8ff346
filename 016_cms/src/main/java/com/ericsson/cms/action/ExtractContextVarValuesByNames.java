/*
 * Reads the list of variable names held in one process variable and stores their values, as
 * strings in the same order, in the list held by another process variable.
 */
package com.ericsson.cms.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class ExtractContextVarValuesByNames implements ActionHandler {

	private static final long serialVersionUID = 4263547616925031732L;
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ExtractContextVarValuesByNames.class));
	
	// Input var
	// Name of the context variable holding the list of variable names to read
	private String nameOfVarNameList;
	
	// Output var
	// Name of the context variable receiving the list of values, one per variable name
	private String nameOfVarValueList;

	@Override
	public void execute(ExecutionContext context) throws Exception {
		
		// The name list variable must be present; a null list is not checked before isEmpty.
		List<String> varNameList = (List<String>) context.getVariable(nameOfVarNameList);
		List<String> varValueList = (List<String>) context.getVariable(nameOfVarValueList);

		// With no names, the output variable is left exactly as it was.
		if(varNameList.isEmpty()){
			return;
		}
		
		// An existing output list is reused and cleared in place rather than replaced.
		if (varValueList == null) {
			varValueList = new ArrayList<>();
		} else if (!varValueList.isEmpty()) {
			varValueList.clear();
		}
		
		for (String varName : varNameList) {
			// Any missing variable aborts the whole extraction. A reused output list then keeps
			// the values added so far.
			if (context.getVariable(varName) == null) {
				String errStr = "Parameter below is not supported! Please check the configuration of the cp-profile and evaluation profile. parameter: " + varName;
				LOGGER.error(errStr);
				throw new Exception(errStr);
			}
			
			String val = context.getVariable(varName).toString();
			// An empty value is stored as a single space, so the output never contains an empty
			// string.
			if(val.isEmpty()){
				LOGGER.warn("The value for the parameter is empty! parameter: " + varName);
				varValueList.add(" ");
			} else {
				varValueList.add(val);
			}
		}
		context.setVariable(nameOfVarValueList, varValueList);
	}

	public String getNameOfVarNameList() {
		return nameOfVarNameList;
	}

	public void setNameOfVarNameList(String nameOfVarNameList) {
		this.nameOfVarNameList = nameOfVarNameList;
	}

	public String getNameOfVarValueList() {
		return nameOfVarValueList;
	}

	public void setNameOfVarValueList(String nameOfVarValueList) {
		this.nameOfVarValueList = nameOfVarValueList;
	}
}
