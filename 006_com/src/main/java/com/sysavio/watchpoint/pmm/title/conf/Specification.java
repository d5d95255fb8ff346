package com.sysavio.watchpoint.pmm.title.conf;

public class Specification  {
}
