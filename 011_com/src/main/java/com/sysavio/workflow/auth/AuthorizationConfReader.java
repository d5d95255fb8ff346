/*
 * Parses one auth.xml into an ordered set of Module objects, each filled with its permission
 * elements. Each read call builds a new DOM parser, finds every module element anywhere in the
 * document and, for each one, every permission element beneath it. An empty displayName becomes
 * null, so the Module and Permission constructors fall back to the name. The single shared
 * instance holds no state. Any failure, from a missing file to an element of another type, is
 * rethrown as IllegalArgumentException naming the file.
 */
package com.sysavio.workflow.auth;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the modules and permissions of the workflow from auth.xml:
 * <pre>
 * &lt;authorization&gt;
 *   &lt;module name="UserTasks" displayName="User Tasks"&gt;
 *     &lt;permission name="PerformTask" displayName="Perform Task"/&gt;
 *   &lt;/module&gt;
 * &lt;/authorization&gt;
 * </pre>
 */
public class AuthorizationConfReader
{
	private static final Logger logger = Logger.getLogger( AuthorizationConfReader.class );

	private static final AuthorizationConfReader instance = new AuthorizationConfReader();

	private AuthorizationConfReader()
	{
	}

	public static AuthorizationConfReader getInstance()
	{
		return instance;
	}

	/**
	 * @return the modules in file order
	 * @throws IllegalArgumentException when the file cannot be read or parsed
	 */
	public Set<Module> read( File authFile )
	{
		// Keeps file order. Module equality is by name, so a later module with an already seen
		// name is not added: the first one and its permissions stay.
		Set<Module> modules = new LinkedHashSet<Module>();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			Document document = factory.newDocumentBuilder().parse( authFile );
			NodeList moduleNodes = document.getElementsByTagName( "module" );
			for( int i = 0; i < moduleNodes.getLength(); i++ )
			{
				Element m = ( Element ) moduleNodes.item( i );
				Module module = new Module( m.getAttribute( "name" ), attribute( m, "displayName" ) );
				// Searches all descendants of the module, so a permission nested deeper than one
				// level still counts.
				NodeList permissionNodes = m.getElementsByTagName( "permission" );
				for( int j = 0; j < permissionNodes.getLength(); j++ )
				{
					Element p = ( Element ) permissionNodes.item( j );
					module.addPermission( new Permission( p.getAttribute( "name" ), attribute( p, "displayName" ) ) );
				}
				modules.add( module );
			}
		}
		catch( Exception e )
		{
			throw new IllegalArgumentException( "Cannot read the authorization configuration " + authFile, e );
		}
		logger.debug( "Read " + modules.size() + " modules from " + authFile );
		return modules;
	}

	private static String attribute( Element e, String name )
	{
		// DOM gives an empty string both for a missing attribute and for an empty one, so both
		// cases map to null.
		String value = e.getAttribute( name );
		return value.length() == 0 ? null : value;
	}
}
