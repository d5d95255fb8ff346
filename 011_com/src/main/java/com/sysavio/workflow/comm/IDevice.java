package com.sysavio.workflow.comm;

import java.io.Serializable;

/**
 * A device the workflow server talks to (or is): it has a name used in logs.
 */
public interface IDevice extends Serializable {

	String getName();
}
