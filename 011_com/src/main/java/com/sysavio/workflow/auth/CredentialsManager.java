/*
 * Reads every configured authorization file in list order on start and merges their modules into
 * one unmodifiable set. stop empties that set, and hasPermission searches whichever set is
 * current. The set is replaced whole through a volatile field, so readers see either the old set
 * or the new one, never a half-filled one. Before start, and after stop, no permission is found.
 */
package com.sysavio.workflow.auth;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads the modules and permissions of the given authorization files (auth.xml) when started.
 */
public class CredentialsManager implements ICredentialsManager
{
	private static final Logger logger = Logger.getLogger( CredentialsManager.class );

	private final List<File> authFiles;
	private final String name;
	private volatile Set<Module> modules = Collections.emptySet();

	public CredentialsManager( List<File> authFiles, String name )
	{
		this.authFiles = authFiles;
		this.name = name;
	}

	public String getServiceName()
	{
		return name;
	}

	public void start()
	{
		Set<Module> read = new LinkedHashSet<Module>();
		for( File file : authFiles )
		{
			// When two files declare a module of the same name, the first file's module is kept
			// and the later file's permissions for it are dropped. A file that cannot be read
			// throws here, and the previous set stays in place.
			read.addAll( AuthorizationConfReader.getInstance().read( file ) );
		}
		modules = Collections.unmodifiableSet( read );
		logger.info( name + " started with modules " + modules );
	}

	public void stop()
	{
		modules = Collections.emptySet();
	}

	public Set<Module> getModules()
	{
		return modules;
	}

	public boolean hasPermission( String moduleName, String permissionName )
	{
		for( Module module : modules )
		{
			if( module.getName().equals( moduleName ) )
			{
				for( Permission permission : module.getPermissions() )
				{
					if( permission.getName().equals( permissionName ) )
					{
						return true;
					}
				}
			}
		}
		return false;
	}
}
