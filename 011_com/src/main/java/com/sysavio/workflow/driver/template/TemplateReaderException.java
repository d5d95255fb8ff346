package com.sysavio.workflow.driver.template;

import java.util.List;

/**
 * A workflow template (jPDL) could not be read; when the reader found problems they are kept.
 * Unchecked: readers declare no exceptions.
 */
public class TemplateReaderException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private List problems;

	public TemplateReaderException( String message, Throwable cause )
	{
		super( message, cause );
	}

	/**
	 * @param problems the jBPM problems (org.jbpm.jpdl.xml.Problem) the reader reported
	 */
	public TemplateReaderException( List problems )
	{
		super( "The template has errors: " + problems );
		this.problems = problems;
	}

	public List getProblems()
	{
		return problems;
	}
}
