/*
 * Servlet context listener whose startup and shutdown callbacks have empty bodies, so receiving
 * either event performs no work.
 */
package com.ericsson.cms.epgmgmt.server.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EpgManagerContextListener implements ServletContextListener
{

    @Override
    public void contextDestroyed( ServletContextEvent arg0 )
    {

    }

    @Override
    public void contextInitialized( ServletContextEvent arg0 )
    {

    }

}
