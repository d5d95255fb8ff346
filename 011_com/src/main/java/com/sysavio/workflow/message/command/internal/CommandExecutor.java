package com.sysavio.workflow.message.command.internal;

import com.sysavio.watchpoint.boot.Platform;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.AbstractCommand;
import com.sysavio.workflow.message.command.CommandException;
import com.sysavio.workflow.message.command.ICommand;
import com.sysavio.workflow.message.command.ICommandExecutor;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Implements the dynamic part of the command pattern: looks up the command
 * for a message among the plugin extensions and executes it.
 */
public class CommandExecutor implements ICommandExecutor, Service {

	// constants
	
	private static final String PLUGIN_ID = "com.sysavio.workflow.message";
	
	private static final Logger logger = Logger.getLogger(CommandExecutor.class);
	
	// CONSTRUCTOR(S)
	
	public CommandExecutor () {}
	
	// ICCOMMANDEXECUTOR
	
	public WorkflowMessage execute (WorkflowMessage message) {
		// The decorator from the plugin registry, if any, wraps the command, so throttling applies here;
		// CommandException passes through unchanged and any other failure is wrapped with the
		// message UID.
		WorkflowMessage response = null;
		ICommand cmd = getCommand(message);

		try {
			logger.debug("Executing command : " + cmd.getClass().getSimpleName());
			response = getDecoratedCommand(cmd).execute();
		}
		catch (CommandException e) {
			throw e;
		}
		catch (Exception e) {
			throw new CommandException("Error executing command for message " + message.getMessageUID(), e);
		}

		return response;
	}
	
	/**
	 * Runs the command without the decorator, so the throttle flag is ignored and the command
	 * always executes at once.
	 */
	public WorkflowMessage executeImmediate (WorkflowMessage message) {
		WorkflowMessage response = null;
		ICommand cmd = this.getCommand(message);
		
		try {
			logger.debug("Executing command : " + cmd.getClass().getSimpleName());
			response = cmd.execute();
		}
		catch (CommandException e) {
			throw e;
		}
		catch (Exception e) {
			throw new CommandException("Error executing command for message " + message.getMessageUID(), e);
		}

		return response;
	}
	
	/** 
	 * @see com.sysavio.workflow.core.service.Service#getServiceName()
	 */
	public String getServiceName() {
		return "Command Executor";
	}

	/** 
	 * @see com.sysavio.workflow.core.service.Service#start()
	 */
	public void start() {/* NOOP */}

	/** 
	 * @see com.sysavio.workflow.core.service.Service#stop()
	 */
	public void stop() {/* NOOP */}
	
	// INTERNAL HELPERS

	/***
	 * Returns an ICommand to execute: gets the command of the message
	 * and checks the extensions for the associated command to execute.
	 * 
	 * @param message
	 * @return ICommand
	 */
	private ICommand  getCommand (WorkflowMessage message) {
		ICommand cmd = null;
		
		// get the command name
		WPCLCommand command = WPCLCommand.NULL; // default action
		// A message with no command maps to WPCLCommand.NULL, so every message resolves to some
		// extension alias.
		if (message.getCommand() != null) {
			command = message.getCommand();
		}

		try {
			// get the class name for the command
			Extension extension = getCommandExtension(command.getName());
			if (extension == null) {
				throw new CommandException("Command not found: " + command.getName());
			}
			
			//creates the required Class from property "class" from the command. Also looks at the attribute "throttle"
			cmd = createCommand(extension, message);
		}
		catch (CommandException e) {
			throw e;
		}
		catch (Exception e) {
			throw new CommandException("Could not get command for message " + message.getMessageUID(), e);
		}
		
		return cmd;
	}
	
	/**
	 * Creates a object of type specified in the extension "class" parameter.
	 * 
	 * @param extension The extension point of the specified command
	 * @param message  The message to be passed to the constructor of the class.
	 * @return ICommand The created command.
	 * @throws Exception If the classloader/constructor has an error  the exception is thrown up.
	 */
	@SuppressWarnings("unchecked")
	private ICommand  createCommand (Extension extension, WorkflowMessage message) throws Exception {
		// Classes are loaded through the declaring plugin's class loader, since the command class
		// may be visible only inside that plugin.
		String className = extension.getParameter("class").valueAsString();

		PluginDescriptor desc = extension.getDeclaringPluginDescriptor();
		PluginManager pm = Platform.getPlatform().getPluginManager();
		Class clazz = pm.getPluginClassLoader(desc).loadClass(className);
		// Each command class must have a public constructor that takes a WorkflowMessage.
		Constructor ctor = clazz.getConstructor(new Class[]{ WorkflowMessage.class });
		ICommand command = (ICommand) ctor.newInstance(new Object[] { message });
		
		if (command instanceof AbstractCommand) {
			// change the throttle parameter if available
			Extension.Parameter parameter = extension.getParameter("throttle");
			// Without a throttle parameter the flag stays false, so the command is never filtered.
			if (parameter != null) {
				AbstractCommand.class.cast(command).setThrottle(parameter.valueAsBoolean());
			}
		}
		
		return command;
	}
	
	/**
	 * Pass a command to a decorator using the reflection API.
	 * @param decoratee the command to decorate
	 * @return the decorated command
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private ICommand  getDecoratedCommand (ICommand decoratee) throws Exception {
		// Without a registered "decorator" extension the command runs undecorated.
		Extension extension = getCommandExtension("decorator");
		
		if (extension == null) {
			return decoratee;
		}
		
		String className = extension.getParameter("class").valueAsString();

		PluginDescriptor desc = extension.getDeclaringPluginDescriptor();
		PluginManager pm = Platform.getPlatform().getPluginManager();
		Class clazz = pm.getPluginClassLoader(desc).loadClass(className);
		// A decorator class must have a public constructor that takes an ICommand.
		Constructor ctor = clazz.getConstructor(new Class[]{ ICommand.class });
		return (ICommand) ctor.newInstance(new Object[] { decoratee });
	}
	
	/**
	 * Get the specified extension point for a workflow message command from the
	 * WFS Message plugin.
	 * @param name the name of the command
	 * @return the extension definition for a command, or null when no alias matches
	 */
	private Extension getCommandExtension (String name) {
		PluginManager pm = Platform.getPlatform().getPluginManager();

		ExtensionPoint point = pm.getRegistry().getExtensionPoint(PLUGIN_ID, "command");

		for (Extension extension : point.getAvailableExtensions()) {
			Extension.Parameter param = extension.getParameter("alias");
			// Aliases match case-insensitively, and the first matching extension wins when aliases
			// repeat; an extension with no alias parameter would throw a NullPointerException
			// here.
			if (name.equalsIgnoreCase(param.valueAsString())) {
				return extension;
			}
		}
		
		return null;
	}
}
