/*
 * Reports to the client whether station images should be displayed, passing on the flag held by an
 * injected ImageFileFilterCondition bean; the handler keeps no state beyond that reference.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.graphic.ImageFileFilterCondition;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.IsDisplayStationImageAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class IsDisplayStationImageActionHandler implements
		ActionHandler<IsDisplayStationImageAction, BooleanResult> {

	/**
	 * Injected by Spring through the setter, and execute asks it on every call rather than caching
	 * the answer.
	 */
	private ImageFileFilterCondition imageFileFilterCondition;

	@Override
	public Class<IsDisplayStationImageAction> getActionType() {
		return IsDisplayStationImageAction.class;
	}

	@Override
	public BooleanResult execute(IsDisplayStationImageAction action)
			throws DispatchException {
		return new BooleanResult(imageFileFilterCondition
				.isDisplayStationImage());
	}

	public ImageFileFilterCondition getImageFileFilterCondition() {
		return imageFileFilterCondition;
	}

	@Autowired
	public void setImageFileFilterCondition(
			ImageFileFilterCondition imageFileFilterCondition) {
		this.imageFileFilterCondition = imageFileFilterCondition;
	}

}
