package com.sysavio.workflow.resourcemanager.util;

public class StrategyClassLoader
{
}
