package com.sysavio.workflow.auth;

public class CredentialsManager implements ICredentialsManager
{
}
