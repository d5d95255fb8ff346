/*
 * Returns dictionary data for the client: the injected dictionary manager is queried with the
 * action's key, and the data is paired with the action's key name in a DictionaryResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.i18n.DictionaryManager;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DictionaryResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetDictionaryAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetDictionaryActionHandler implements ActionHandler<GetDictionaryAction, DictionaryResult> {

	private DictionaryManager dictionaryManager;

	@Override
	public Class<GetDictionaryAction> getActionType() {
		return GetDictionaryAction.class;
	}

	@Override
	public DictionaryResult execute(GetDictionaryAction action) throws DispatchException {
		// Two different action getters are used: the key name labels the result, while key_2
		// selects the data looked up.
		return new DictionaryResult(action.getKeyName(), this.dictionaryManager.getData(action.getKey_2()));
	}

	@Autowired
	public void setDictionaryManager(DictionaryManager dictionaryManager) {
		this.dictionaryManager = dictionaryManager;
	}

}
