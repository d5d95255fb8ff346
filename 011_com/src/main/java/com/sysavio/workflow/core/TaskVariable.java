package com.sysavio.workflow.core;

import org.jbpm.context.def.VariableAccess;

/**
 * A variable a task node reads or writes, with its access ("read,write,required"), the name it is
 * mapped to in messages and its type.
 */
public class TaskVariable extends VariableAccess {

	private static final long serialVersionUID = 1L;

	private Datatype datatype = Datatype.STRING;

	public TaskVariable() {
	}

	public TaskVariable(String name, String access, String mappedName, Datatype datatype) {
		super(name, access, mappedName);
		if (datatype != null) {
			this.datatype = datatype;
		}
	}

	public Datatype getDatatype() {
		return datatype;
	}

	public void setDatatype(Datatype datatype) {
		this.datatype = datatype;
	}
}
