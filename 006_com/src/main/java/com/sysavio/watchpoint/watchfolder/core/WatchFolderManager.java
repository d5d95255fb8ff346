package com.sysavio.watchpoint.watchfolder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Watches folders and tells a process (IProcess) of each file created, updated or deleted in
 * them. The folders come from an XML configuration file:
 * <pre>
 * &lt;watchfolders&gt;
 *   &lt;watchfolder path="/folder" process="class implementing IProcess" pattern=".*\.xml" interval="5"/&gt;
 * &lt;/watchfolders&gt;
 * </pre>
 * The path may use ${system.property}; the pattern (a regular expression on the file name) and
 * the poll interval in seconds are optional. Files present at start count as created.
 */
public final class WatchFolderManager
{
	private static final Logger logger = Logger.getLogger( WatchFolderManager.class );

	private static final WatchFolderManager instance = new WatchFolderManager();

	private static final long DEFAULT_INTERVAL = 5;

	private String configuration;
	private ScheduledExecutorService scheduler;
	private final List<Folder> folders = new ArrayList<Folder>();

	private WatchFolderManager()
	{
	}

	public static WatchFolderManager getInstance()
	{
		return instance;
	}

	/**
	 * @param configuration path of the XML configuration file
	 */
	public synchronized void setConfiguration( String configuration )
	{
		this.configuration = configuration;
	}

	/**
	 * Reads the configuration and starts watching its folders (creating missing folders).
	 * @throws IllegalStateException when the configuration cannot be read or names a bad process
	 */
	public synchronized void initialize()
	{
		shutdown();
		List<Folder> read = readConfiguration();
		scheduler = Executors.newSingleThreadScheduledExecutor( new ThreadFactory()
		{
			public Thread newThread( Runnable r )
			{
				Thread t = new Thread( r, "watch-folders" );
				t.setDaemon( true );
				return t;
			}
		} );
		for( final Folder folder : read )
		{
			folder.dir.mkdirs();
			folders.add( folder );
			scheduler.scheduleWithFixedDelay( new Runnable()
			{
				public void run()
				{
					folder.scan();
				}
			}, 0, folder.interval, TimeUnit.SECONDS );
			logger.info( "Watching " + folder.dir + " for " + folder.process.getClass().getName() );
		}
	}

	public synchronized void shutdown()
	{
		if( scheduler != null )
		{
			scheduler.shutdownNow();
			scheduler = null;
		}
		folders.clear();
	}

	private List<Folder> readConfiguration()
	{
		List<Folder> result = new ArrayList<Folder>();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			Document document = factory.newDocumentBuilder().parse( new File( configuration ) );
			NodeList nodes = document.getElementsByTagName( "watchfolder" );
			for( int i = 0; i < nodes.getLength(); i++ )
			{
				Element e = ( Element ) nodes.item( i );
				File dir = new File( expand( e.getAttribute( "path" ) ) );
				IProcess process = ( IProcess ) Class.forName( e.getAttribute( "process" ).trim() ).newInstance();
				String pattern = e.getAttribute( "pattern" );
				String interval = e.getAttribute( "interval" );
				result.add( new Folder( dir, process, pattern.length() == 0 ? null : Pattern.compile( pattern ),
					interval.length() == 0 ? DEFAULT_INTERVAL : Long.parseLong( interval.trim() ) ) );
			}
		}
		catch( Exception e )
		{
			throw new IllegalStateException( "Cannot read the watch folder configuration " + configuration, e );
		}
		return result;
	}

	/** Replaces each ${name} by the system property of that name. */
	static String expand( String value )
	{
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int start;
		while( ( start = value.indexOf( "${", pos ) ) >= 0 )
		{
			int end = value.indexOf( '}', start );
			if( end < 0 )
			{
				break;
			}
			sb.append( value, pos, start );
			String property = System.getProperty( value.substring( start + 2, end ) );
			sb.append( property != null ? property : "" );
			pos = end + 1;
		}
		sb.append( value.substring( pos ) );
		return sb.toString();
	}

	/** One watched folder and what was seen in it at the last scan. */
	private static final class Folder
	{
		final File dir;
		final IProcess process;
		final Pattern pattern;
		final long interval;
		private final Map<String, FileInfo> seen = new HashMap<String, FileInfo>();

		Folder( File dir, IProcess process, Pattern pattern, long interval )
		{
			this.dir = dir;
			this.process = process;
			this.pattern = pattern;
			this.interval = interval;
		}

		void scan()
		{
			try
			{
				Map<String, FileInfo> now = new HashMap<String, FileInfo>();
				File[] files = dir.listFiles();
				if( files != null )
				{
					for( File f : files )
					{
						if( f.isFile() && ( pattern == null || pattern.matcher( f.getName() ).matches() ) )
						{
							now.put( f.getAbsolutePath(), new FileInfo( f ) );
						}
					}
				}
				for( FileInfo info : now.values() )
				{
					FileInfo before = seen.get( info.getAbsolutePath() );
					if( before == null )
					{
						notify( info, "created" );
					}
					else if( info.differsFrom( before ) )
					{
						notify( info, "updated" );
					}
				}
				for( FileInfo info : seen.values() )
				{
					if( !now.containsKey( info.getAbsolutePath() ) )
					{
						notify( info, "deleted" );
					}
				}
				seen.clear();
				seen.putAll( now );
			}
			catch( RuntimeException e )
			{
				logger.error( "Scan of " + dir + " failed", e );
			}
		}

		private void notify( FileInfo info, String what )
		{
			try
			{
				if( "created".equals( what ) )
				{
					process.fileCreated( info );
				}
				else if( "updated".equals( what ) )
				{
					process.fileUpdated( info );
				}
				else
				{
					process.fileDeleted( info );
				}
			}
			catch( RuntimeException e )
			{
				logger.error( "Handling of " + what + " file " + info + " failed", e );
			}
		}
	}
}
