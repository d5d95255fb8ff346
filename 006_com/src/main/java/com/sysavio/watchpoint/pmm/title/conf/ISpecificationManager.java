package com.sysavio.watchpoint.pmm.title.conf;

public interface ISpecificationManager  {
}
