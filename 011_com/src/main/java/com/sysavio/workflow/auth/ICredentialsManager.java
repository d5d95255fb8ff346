package com.sysavio.workflow.auth;

public interface ICredentialsManager
{
}
