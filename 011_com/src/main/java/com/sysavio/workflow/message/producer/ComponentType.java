package com.sysavio.workflow.message.producer;

/**
 * The component that asks for a workflow to be created; it is sent with the creation message.
 */
public enum ComponentType {
	/** A device resource handling message 01VF14 (trigger a template). */
	RESOURCE_01VF14,
	/** The content management back end (titles and sites) asking for a work order. */
	CMS
}
