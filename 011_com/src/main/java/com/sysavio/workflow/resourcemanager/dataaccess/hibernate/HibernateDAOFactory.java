package com.sysavio.workflow.resourcemanager.dataaccess.hibernate;

public class HibernateDAOFactory extends com.sysavio.workflow.resourcemanager.dataaccess.DataAccessObjectFactory
{
}
