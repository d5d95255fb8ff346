package com.sysavio.watchpoint.pmm.title.conf;

public interface IAutoFillVariableProvider  {
}
