/*
 * Adds a list of child variables to Variable, so variables nest into a tree; the list starts
 * empty, and setChildren stores the caller's list as is.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/** A group of metadata fields (variables). */
public class ComplexVariable extends Variable
{
	private static final long serialVersionUID = 1L;

	private List<Variable> children = new ArrayList<Variable>();

	public List<Variable> getChildren()
	{
		return children;
	}

	public void setChildren(List<Variable> children)
	{
		this.children = children;
	}
}
