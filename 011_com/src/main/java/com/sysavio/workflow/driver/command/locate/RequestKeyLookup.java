package com.sysavio.workflow.driver.command.locate;

public class RequestKeyLookup
{
}
