/*
 * Saves several multiple-value metadata fields of one title and asset, sending one adaptor request
 * per field. The configured fields hold process variable names. checkVariable reads the title id,
 * the asset id and three parallel lists through those names, validates them and caches them in
 * instance fields. execute then loops over those fields, so checkVariable must run first in every
 * call. Index i of the lists gives the field xpath, the name of the variable holding its values,
 * and its row index. Nack replies are collected rather than thrown, and the outcome goes into the
 * variables named by hasFail, failFieldXpaths and errorMessages.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.common.action.message.SaveMultipleValueFieldWFSMessage;
import com.ericsson.cms.prepack.common.util.VariableUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SaveMultipleValueFields implements ActionHandler{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveMultipleValueFields.class));
    private static final long serialVersionUID = 1L;
    private String titleId;
    private String assetId;
    private String fieldXpaths;
    private String valueKeys;
    private String rowIndexes;

    private String hasFail;
    private String failFieldXpaths;
    private String errorMessages;
    private String titleIdToUpdated;
    private String assetIdToUpdated;
    /**
     * These are filled by checkVariable on each execution and read by the loop in execute.
     */
    private List<String> fieldXpathList;
    private List<String> valueKeyList;
    private List<String> rowIndexList;

    @SuppressWarnings("unchecked")
    @Override
    public void execute(ExecutionContext context) throws Exception {
    	this.checkVariable(context);

        List<String> tmpFailFieldXpaths = new ArrayList<>();
        List<String> tmpFailMessages = new ArrayList<>();
        boolean tmpHasFail = false;

        // Empty lists send no request and record hasFail false with two empty lists. For xpaths
        // [a, b] where only the request for b is nacked, the results are true, [b] and the error
        // message for b.
        for (int i = 0; i < fieldXpathList.size(); i++) {
			logger.debug(String.format("Loop to update multiple value field, fieldXpath: %s, valueKey: %s, value: %s",
					fieldXpathList.get(i), valueKeyList.get(i), context.getVariable(valueKeyList.get(i))));
			// When the value variable is missing, the request carries a null value list.
			List<String> values = context.getVariable(valueKeyList.get(i)) == null ? null
					: (List<String>) context.getVariable(valueKeyList.get(i));
			String fieldXpath = fieldXpathList.get(i);
			String rowIndex = rowIndexList.get(i);
			
			SaveMultipleValueFieldWFSMessage request = new SaveMultipleValueFieldWFSMessage(context);
			request.setTitleId(titleIdToUpdated);
			request.setAssetId(assetIdToUpdated);
			request.setFieldXpath(fieldXpath);
			request.setValue(values);
			request.setRowIndex(rowIndex);

			// Each request gets its own router, picked from that request's message UID.
			IRouter router = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());
			WorkflowMessage response = router.send(request);

			// Doesn't roll back metadata if response nack, just logger on workflow log.
			if (WorkflowMessage.MessageType.nack.equals(response.getType())) {
				logger.warn(String.format("Save multiple value fail, fieldXpath: %s, values: %s, rowIndex: %s",
						fieldXpath, values, rowIndex));
				tmpHasFail = true;
				tmpFailFieldXpaths.add(fieldXpath);
				tmpFailMessages.add(response.getErrorMessage());
			}

		}
    	// save fail message into context
        context.setVariable(hasFail, tmpHasFail);
        context.setVariable(failFieldXpaths, tmpFailFieldXpaths);
        context.setVariable(errorMessages, tmpFailMessages);
    }

    @SuppressWarnings("unchecked")
    private void checkVariable(ExecutionContext context) {
    	Object tempTitleId = context.getVariable(titleId);
		Object tempAssetId = context.getVariable(assetId);
		Object tempFieldXpathList = context.getVariable(fieldXpaths);
		Object tempValueKeys = context.getVariable(valueKeys);
		Object tempRowIndexes = context.getVariable(rowIndexes);
		String loggerString = String.format(
				"titleId: %s, assetId: %s, fieldXpaths: %s, valueKeys: %s, rowIndexes: %s", tempTitleId, tempAssetId,
				tempFieldXpathList, tempValueKeys, tempRowIndexes);

		logger.debug(loggerString);
		// Check if any parameter is null
		if (VariableUtil.hasNull(tempTitleId, tempAssetId, tempFieldXpathList, tempValueKeys, tempRowIndexes)) {
			throw new IllegalArgumentException("Lack of required parameters, ".concat(loggerString));
		}

		// Check if all params of list type have equal size, throw error otherwise
		this.titleIdToUpdated = (String) tempTitleId;
		this.assetIdToUpdated = (String) tempAssetId;
		this.fieldXpathList = (List<String>) tempFieldXpathList;
		this.valueKeyList = (List<String>) tempValueKeys;
		this.rowIndexList = (List<String>) tempRowIndexes;
		
		// All three lists must be index-aligned; sizes 2, 2 and 1 are rejected before any request
		// is sent.
		if (fieldXpathList.size() != valueKeyList.size() || fieldXpathList.size() != rowIndexList.size()) {
			throw new IllegalArgumentException(
					String.format("Parameter illegal, fieldXpathList: %s, valueList: %s, rowIndexList: %s",
							fieldXpathList, valueKeyList, rowIndexList));
		}

	}

}
