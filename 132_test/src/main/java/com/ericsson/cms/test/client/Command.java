/*
 * Defines the contract every client command follows: a single run that may fail with
 * CommandException. It also defines the parameter keys that commands put in the maps they send to
 * the test controller.
 */
package com.ericsson.cms.test.client;

/**
 * Base for all the commands
 * 
 * 
 */
public interface Command {
	final static public String COMMAND_PARM   = "command"; 
	final static public String TEST_PARM_CLASSNAME = "className";
	final static public String TEST_PARM_TESTRUNID = "testRunId";
	final static public String TEST_PARM_PACKAGENAME = "packageName";
	final static public String TEST_PARM_COMPONENTNAME = "componentName";
	final static public String TEST_PARM_DBBACKUP = "dbBackupRequired";
	final static public String TEST_PARM_TEMPLATENAME = "templateName";
	final static public String TEST_PARM_TIMEOUTSECS = "timeoutSeconds";

	/**
	 * Run the command
	 * @throws CommandException
	 */
	void run() throws CommandException;
}
