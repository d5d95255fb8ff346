/*
 * Builds a process from a template holding one protection key, adds a child token under the root,
 * and moves the token states through running, failed and completed. After each step it checks
 * whether retry and restart are allowed. Neither is allowed while the child runs, both are allowed
 * after it fails, and only restart is allowed once every token has completed.
 */
package com.sysavio.workflow.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.auth.domain.ProtectionKey;

import org.junit.Test;

/**
 * The retry and restart commands refuse a work order by the
 * states of its tokens, and a token offers the resource manager its template's protection keys.
 */
public class WorkflowProcessRetryRestartTest
{
	@Test
	public void retryAndRestartFollowTheTokenStatesAndTokensHoldTheTemplateKeys()
	{
		WorkflowTemplate template = new WorkflowTemplate( "ingest" );
		ProtectionKey key = new ProtectionKey( "studio" );
		template.addProtectionKey( key );
		WorkflowProcess process = new WorkflowProcess( template, "create-7", null, null, null );
		CustomToken root = process.getRootToken();
		// The child is created under the root and is later shown to reach its process and the
		// template's keys through that link.
		CustomToken child = new CustomToken( root, "branch" );

		root.setStatus( ProcessStatus.BRANCHED );
		child.setStatus( ProcessStatus.RUNNING );
		assertFalse( process.getCanBeRetried() );
		assertFalse( process.getCanBeRestarted() );

		child.fail();
		assertTrue( process.getCanBeRetried() );
		assertTrue( process.getCanBeRestarted() );

		child.setStatus( ProcessStatus.COMPLETED );
		root.setStatus( ProcessStatus.COMPLETED );
		assertFalse( process.getCanBeRetried() );
		assertTrue( process.getCanBeRestarted() );

		assertSame( process, child.getProcessInstance() );
		assertTrue( child.getProtectionKeys().contains( key ) );
	}
}
