package com.sysavio.workflow.core.licensing.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The licence generator's main, run without its key configuration
 * (generator/license-config.properties is not shipped): it logs that the generator cannot be
 * initialised, and generating then fails; no licence is made.
 */
public class LicenseGeneratorTest
{
	@Test
	public void mainWithoutKeyConfigurationMakesNoLicence() throws Exception
	{
		final List<String> errors = new ArrayList<String>();
		AppenderSkeleton log = new AppenderSkeleton()
		{
			@Override
			protected void append( LoggingEvent event )
			{
				errors.add( event.getRenderedMessage() );
			}

			@Override
			public void close()
			{
			}

			@Override
			public boolean requiresLayout()
			{
				return false;
			}
		};
		Logger.getLogger( LicenseGenerator.class ).addAppender( log );
		try
		{
			LicenseGenerator.main( new String[0] );
			fail( "a licence was generated" );
		}
		catch( NullPointerException e )
		{
			// no generator was configured
		}
		finally
		{
			Logger.getLogger( LicenseGenerator.class ).removeAppender( log );
		}
		assertEquals( "[Exception while initializing LicenseGenerator: ]", errors.toString() );
	}
}
