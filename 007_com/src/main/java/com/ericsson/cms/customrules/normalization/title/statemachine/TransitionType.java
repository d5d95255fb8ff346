/*
 * Transition kinds, bound to the XML values "auto" and "event".
 */
package com.ericsson.cms.customrules.normalization.title.statemachine;

import javax.xml.bind.annotation.XmlEnumValue;

public enum TransitionType {
	@XmlEnumValue("auto")
	AUTO,
	@XmlEnumValue("event")
	EVENT
}
