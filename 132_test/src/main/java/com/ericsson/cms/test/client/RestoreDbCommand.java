/*
 * Runs a remote database restore, stopping JBoss first, but only when the server config enables DB
 * commands.
 */
package com.ericsson.cms.test.client;

public class RestoreDbCommand implements Command {
	private TestClientConfig config;
	
	public RestoreDbCommand(TestClientConfig config) {
		this.config = config;
	}
	
	@Override
	public void run() throws CommandException {
		// If DB commands are disabled, run returns without doing anything.
		if (config.getServerConfig().isDBCommandsEnabled()) {
			RemoteCommadExecuter cmdExecutor = new RemoteCommadExecuter(config);
			cmdExecutor.stopJboss();
			cmdExecutor.restoreDb();
		}	
	}
}
