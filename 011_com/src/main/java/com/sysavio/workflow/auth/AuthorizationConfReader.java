package com.sysavio.workflow.auth;

public class AuthorizationConfReader
{
}
