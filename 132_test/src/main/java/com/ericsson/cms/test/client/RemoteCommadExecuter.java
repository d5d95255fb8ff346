/*
 * Runs the configured JBoss stop and restart shell commands as local processes. Each public method
 * logs the command, passes it to runCmdScript and then logs completion. Only the stop path waits
 * and inspects the output, so a restart returns as soon as the process is started.
 */
package com.ericsson.cms.test.client;

import java.io.IOException;
import java.io.InputStream;

public class RemoteCommadExecuter {
	private final static String ERROR_WHILE_RUNNING = "Error while running: ";
    private TestClientConfig config;
	
	public RemoteCommadExecuter(TestClientConfig config) {
		this.config = config;
	}
	
	public void restartJboss() throws CommandException {
        System.out.println("Restarting JBoss. command: " + config.getServerConfig().getReStartJbossCmd());
        runCmdScript(config.getServerConfig().getReStartJbossCmd(), false);
        System.out.println("Finished restarting jboss.");
    }

    public void stopJboss() throws CommandException {
        System.out.println("stopping JBoss. command: " + config.getServerConfig().getStopJbossCmd());
        // Waiting here means that a nonzero exit code or an error word in the output raises
        // CommandException.
        runCmdScript(config.getServerConfig().getStopJbossCmd(), true);
        System.out.println("Finished stopping jboss.");
    }

	/**
	 * When wait is false the process is left running and its result is never checked. Any
	 * exception, including one from a null command left by a missing property, is wrapped in
	 * CommandException naming the command.
	 */
	private void runCmdScript(String command, boolean wait) throws CommandException {
		try {
			Process p = Runtime.getRuntime().exec(command);
			if (!wait) return;
			
			// The output is read to its end before waiting, so a command that writes more than the
			// pipe holds is not blocked.
			String output = getStream(p.getInputStream());
			p.waitFor();
			
			System.out.println(output);
			if (p.exitValue() != 0 || containsKnownErrorPattern(output) ) {
				System.out.println(getStream(p.getErrorStream()));
				throw new CommandException(ERROR_WHILE_RUNNING + command);
			}
		} 
		catch (Exception e) {
			throw new CommandException(ERROR_WHILE_RUNNING + command, e);
		}
	}
	
    private boolean containsKnownErrorPattern(String output) {
    	// Lowercasing makes the match case-insensitive, so output such as "ERROR: failed" counts
    	// as a failure even when the exit code is 0.
    	output = output.toLowerCase();
		return output.contains("error") ||
			   output.contains("cms: unrecognized service");
	}

	/**
	 * Reads the stream to its end and then closes it.
	 */
	private String getStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int bytesToRead = 1024;
        byte[] input = new byte[bytesToRead];

        for (;;) {
            int result = in.read(input, 0, bytesToRead);
            if (result == -1) {
                break;
            }
            sb.append(new String(input, 0, result));
        }
        in.close();

        return sb.toString();
    }
}
