package com.sysavio.workflow.driver.command.buffer;

public class CommandBuffer implements ICommandBuffer
{
}
