package com.ericsson.cms.contractmgmt.client;

/**
 * A form part that records whether the user changed one of its values since it was loaded.
 */
public interface Changeable {

	void setChanged(boolean changed);
}
