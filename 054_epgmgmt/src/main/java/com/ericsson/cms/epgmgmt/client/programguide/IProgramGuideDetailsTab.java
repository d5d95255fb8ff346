/*
 * Contract for program guide detail tabs: change check, validation, message reset, edit toggle,
 * edited model.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

public interface IProgramGuideDetailsTab {
	public boolean isChanged();

	public boolean validate();

	public void resetMessageArea();

	public void enableUpdate(boolean isInUpdateStatus);

	public Object getUpdatedModel();
}
