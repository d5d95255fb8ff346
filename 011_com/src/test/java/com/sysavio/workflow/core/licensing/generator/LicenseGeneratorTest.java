package com.sysavio.workflow.core.licensing.generator;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Job 9: the licence generator without its key configuration (generator/license-config.properties
 * is not shipped) cannot create its generator, so generating fails; no licence is made.
 */
public class LicenseGeneratorTest
{
	@Test
	public void withoutKeyConfigurationNoLicenceIsGenerated() throws Exception
	{
		LicenseGenerator generator = new LicenseGenerator();
		try
		{
			generator.generateAndSave();
			fail( "a licence was generated" );
		}
		catch( NullPointerException e )
		{
			// no generator was configured
		}
	}
}
