package com.sysavio.workflow.messageprocessor.templateselector;

public class SelectorOutput
{
}
