package com.sysavio.watchpoint.pmm.title;

public interface ITitleCopyService  {
}
