/*
 * Lists the seven permitted asset enhancement activities. Each constant's text equals its name, so
 * toString gives the same spelling that valueOf accepts in the inquiry handler.
 */
package com.ericsson.cms.devices.webservices.contractmgmt.assetenhancement.messagehandler;

/**
 * Enum representing the permissible asset enhancement activities 
 */
public enum ActivityName {

	WaterMarking("WaterMarking"),
	FingerPrinting("FingerPrinting"),
	Transcoding("Transcoding"),
	AdRemoval("AdRemoval"),
	ContentEdit("ContentEdit"),
	QualityCheck("QualityCheck"),
	ContentSecurity("ContentSecurity"),;

	private String text;

	ActivityName(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return this.text;
	}
}
