/*
 * Immutable result of normalizing and saving a title, a success flag plus an error message;
 * PMMService builds it with a null message on success and the failure text otherwise.
 */
package com.sysavio.watchpoint.pmm.core;

import java.io.Serializable;

/**
 * The outcome of normalizing (nationalizing) and saving a title.
 */
public class NationalizeTitleInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean successfulNationalization;
	private final String errorMessage;

	public NationalizeTitleInfo(boolean successfulNationalization, String errorMessage)
	{
		this.successfulNationalization = successfulNationalization;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccessfulNationalization()
	{
		return successfulNationalization;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
