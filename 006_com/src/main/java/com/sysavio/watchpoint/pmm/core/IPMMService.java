package com.sysavio.watchpoint.pmm.core;

public interface IPMMService  {
}
