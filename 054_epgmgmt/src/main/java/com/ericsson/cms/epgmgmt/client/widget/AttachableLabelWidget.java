package com.ericsson.cms.epgmgmt.client.widget;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * This is a custom widget - label - that can bind an additional object to it.
 * This object can be used later to store more information and can be retrieved
 * too.
 * 
 * 
 * @param <T>
 *            the type of attachment object
 */
public class AttachableLabelWidget<T> extends LabelWidget {

	/** the attached object */
	private T attachement;

	/**
	 * Constructor that uses the text for the label as it is from input
	 * parameter.
	 * 
	 * @param text
	 *            - the text for the label
	 */
	public AttachableLabelWidget(String text) {
		super(text);
	}

	/**
	 * Retrieves the attached object.
	 * 
	 * @return the object attached to current label
	 */
	public T getAttachement() {
		// Returns null until setAttachement is called. The label never reads the attachment
		// itself; it only holds it for callers.
		return attachement;
	}

	/**
	 * Attach a new object to this widget.
	 * 
	 * @param attachement
	 *            - the object to be attached
	 */
	public void setAttachement(T attachement) {
		// Replaces any earlier attachment. Passing null clears it.
		this.attachement = attachement;
	}

}
