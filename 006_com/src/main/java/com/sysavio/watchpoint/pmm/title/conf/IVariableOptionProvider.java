package com.sysavio.watchpoint.pmm.title.conf;

import java.util.List;

/** Gives the values a metadata variable may take (e.g. the category paths). */
public interface IVariableOptionProvider
{
	List<VariableOption> getOptions();
}
