package com.sysavio.workflow.resourcemanager.util;

public class ResourceValidator
{
}
