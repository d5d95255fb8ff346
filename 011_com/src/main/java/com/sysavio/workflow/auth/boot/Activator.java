/*
 * Boots the authorization services. start builds an authorization manager on the shared Hibernate
 * session factory and a credentials manager over the workflow auth file, registers each in the
 * default service registry, then starts it. stop looks both up and stops them, credentials manager
 * first. The configuration service must already be registered as "Configuration Admin" before
 * start runs.
 */
package com.sysavio.workflow.auth.boot;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.workflow.auth.AuthorizationManager;
import com.sysavio.workflow.auth.CredentialsManager;
import com.sysavio.workflow.auth.IAuthorizationManager;
import com.sysavio.workflow.auth.ICredentialsManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;

public class Activator
{
    private static final String AUTH_FILE_NAME = "auth.xml";
    private static final String WORKFLOW_FOLDER_NAME = "workflow";

    private static final String CREDENTIALS_MANAGER_NAME = "WORKFLOW_CREDENTIALS_MANAGER";

    public void start()
    {
        SessionFactory factory = HibernateUtil.getSessionFactory();
        // Looked up by name and cast without a check, so start cannot proceed unless this service
        // is present.
        IConfigurationService configReaderService = ( IConfigurationService )
                ServiceRegistry.getDefault().lookup( "Configuration Admin" );

        //Authorization Manager Service
        IAuthorizationManager service = new AuthorizationManager( factory );
        // Registered before start is called, so the service is already visible in the registry
        // while it starts.
        ServiceRegistry.getDefault().register( service.getServiceName(), service );
        service.start();

        //Credentials Manager
        List<File> authFiles = new ArrayList<File>();
        // The configuration service resolves auth.xml inside the workflow folder; this single file
        // is the only source handed to the credentials manager.
        authFiles.add( configReaderService.getFile( WORKFLOW_FOLDER_NAME, AUTH_FILE_NAME ) );
        ICredentialsManager credentialsManager = new CredentialsManager( authFiles, CREDENTIALS_MANAGER_NAME );
        // Registered under its own getServiceName, while stop looks it up by
        // CREDENTIALS_MANAGER_NAME, so stop only finds it when the two names match.
        ServiceRegistry.getDefault().register( credentialsManager.getServiceName(), ( Service ) credentialsManager );
        credentialsManager.start();
    }

    public void stop()
    {
        ICredentialsManager credentialsManager = ( ICredentialsManager ) ServiceRegistry.getDefault().
                lookup( CREDENTIALS_MANAGER_NAME );
        // The null checks let stop run even if start never registered the services.
        if( credentialsManager != null )
        {
            credentialsManager.stop();
        }

        // Looked up by type here, whereas the credentials manager is looked up by name.
        IAuthorizationManager service = ServiceRegistry.getDefault().
                lookup( IAuthorizationManager.class );
        if( service != null )
        {
            service.stop();
        }
    }
}
