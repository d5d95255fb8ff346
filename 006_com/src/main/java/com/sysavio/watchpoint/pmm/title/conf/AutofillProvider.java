package com.sysavio.watchpoint.pmm.title.conf;

/**
 * A named provider of autofill values; content-class fields name it as their autofill provider.
 */
public class AutofillProvider
{
	private final String name;
	private final IAutoFillVariableProvider provider;

	public AutofillProvider(String name, IAutoFillVariableProvider provider)
	{
		this.name = name;
		this.provider = provider;
	}

	public String getName()
	{
		return name;
	}

	public IAutoFillVariableProvider getProvider()
	{
		return provider;
	}
}
