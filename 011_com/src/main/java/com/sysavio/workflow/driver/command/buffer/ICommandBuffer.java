package com.sysavio.workflow.driver.command.buffer;

public interface ICommandBuffer
{
}
