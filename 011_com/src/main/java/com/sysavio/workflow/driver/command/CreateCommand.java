/*
 * Creates work orders from a create message in one of two ways: when the command has a "_template"
 * parameter, a single work order is built from that named template, with its priority from the
 * "priority" parameter and its variables copied from the payload. Otherwise a template selector,
 * named by the "selector" parameter, returns selections, and each one becomes a work order whose
 * template is found by selection key and whose priority may come from a client-loaded priority
 * selector. Both paths look up the process manager service, create a token, send a message log
 * event at the template's start state, and then start the token. Failures become error responses,
 * and a success echoes the request payload.
 */
package com.sysavio.workflow.driver.command;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IProcessManagerService;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.AbstractCommand;
import com.sysavio.workflow.message.event.WorkflowMessageLogEvent;
import com.sysavio.workflow.messageprocessor.templateselector.IPrioritySelector;
import com.sysavio.workflow.messageprocessor.templateselector.ITemplateSelector;
import com.sysavio.workflow.messageprocessor.templateselector.SelectorOutput;
import com.sysavio.workflow.messageprocessor.templateselector.TemplateSelectionException;
import com.sysavio.workflow.messageprocessor.templateselector.internal.TemplateSelectorFactory;
import com.sysavio.workflow.util.ApplicationProperties;
import com.sysavio.workflow.util.ClientExtensionClassLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ProcessDefinition;

/**
 * Creates a new work order by process selection or from a specified template. 
 * If process selection is used, 1 or more work orders maybe generated.  In all 
 * cases if a work order fails to be created an error response is returned. 
 * The message will be populated with an error string with
 * all work orders that were not created due to failure.
 */
public class CreateCommand extends AbstractCommand
{
    private static final Logger logger = Logger.getLogger(CreateCommand.class);
    /**
     * Joins the lines of the multi-selection error text with the platform's line separator.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");
    
	/**
	 * @param message The message to be processed.
	 */
	public CreateCommand( WorkflowMessage message )
	{
		super( message );
	}

	/**
	 * @see com.sysavio.workflow.message.command.AbstractCommand#execute()
	 * @return WorkflowMessage
	 */
	public WorkflowMessage execute()
	{
		// Any non-null "_template" value, even an empty one, takes the single-template path and
		// skips selection entirely.
		if( message.getCommand().getParameterValue("_template") != null )
		{
			return create();
		}

		// The _template parameter is not present, so process selection
		// should be used to determine the template to use.
		TemplateSelectorFactory factory = TemplateSelectorFactory.createInstance();
		
		// The selector class name goes to the factory as given, with no null or empty check here.
		String className = message.getCommand().getParameterValue("selector");
		
		Collection<SelectorOutput> selections = null; 
		try
		{
			ITemplateSelector selector = factory.getTemplateSelector(className);
			logger.debug("Template selector class name: " + selector.getClass().getName());
			            
			selections = selector.selectTemplates( message );
			// A null collection is turned into a TemplateSelectionException so it reaches the same
			// catch and error response as a selector failure. An empty collection is not an error:
			// the loop does nothing and a success response is returned with no work orders
			// created.
			if( selections == null )
			{
			    throw new TemplateSelectionException("No templates were selected");
			}
		}
		catch ( TemplateSelectionException e )
		{
			logger.error( "Failed to instantiate Work Order for message [" + message.getMessageUID() + 
					"]", e );
			return createErrorResponse( "Failed to create work order(s): " + e.getMessage() );
		}
		
		// Every selection is attempted even after one fails. For example, keys A and B both
		// failing give the header line followed by "A - <message>" and "B - <message>", each on
		// its own line. Work orders already created for other selections stay created, but the
		// response is still an error.
		boolean failed = false;
		String errors = "Failed to create work order for key(s):" + NEW_LINE;
		for( SelectorOutput selection : selections )
		{        
	        try
	        {
	            create(selection);
	        }
            catch (Exception t)
            {
                failed = true;
                errors += selection.getSelectionKey() + " - " + t.getMessage() + NEW_LINE;

                logger.error( "Failed to instantiate Work Order for message [" + message.getMessageUID() +
                        "]", t );
            }
		}
		
		if (failed)
		{
		    return createErrorResponse(errors);
		}
		
		// The success response echoes the request payload, as the single-template path does.
		WorkflowMessage response = createSuccessResponse();
        response.setPayload(message.getPayload());
        
		return response;
	}

	/**
	 * Creates the work order.
	 * @param selection
	 * @throws TemplateSelectionException
	 * @throws Exception
	 */
    private void create(SelectorOutput selection) throws Exception
    {
        String key = selection.getSelectionKey();
        
        // A selection without a key fails only that selection, because the exception is caught in
        // execute's loop.
        if( key == null )
        {
            throw new TemplateSelectionException( "Template selector did not specify a key" );
        }
        
        logger.debug("Selection key: " + key);
        
        ServiceRegistry registry = ServiceRegistry.getDefault();
        IProcessManagerService service = registry.lookup(IProcessManagerService.class);
        ITemplateLoaderService templateLoader = registry.
            lookup(ITemplateLoaderService.class);
        
        // The template is resolved by selector key here, not by name as in the single-template
        // path.
        ProcessDefinition definition = templateLoader.getTemplateBySelectorKey(key);
        ProcessPriority priority = getPriority( selection );
        Map<String,Object> variables = selection.getTemplateVariables();
        // The order is create, then the log event at the start state, then start, so the event is
        // sent before the process begins running.
        CustomToken token = service.create(definition, priority, variables);
        
        logger.info( "[Process] " + token + ", template " + definition.getName() + ", selection key: " + key );
        
        // Send an event representing this message
        DefaultMediator.getInstance().send(
            new WorkflowMessageLogEvent( token, definition.getStartState(), true, message ) );
        
        service.start(token);
    }

	/**
	 * Creates the work order.
	 * @return
	 */
	private WorkflowMessage create()
	{
		WorkflowMessage response = null;
		try
		{
			// A missing, empty or unrecognised "priority" parameter leaves priority null, so
			// NORMAL is used.
			ProcessPriority priority = getPriority();
			if (priority == null)
			{
			    priority = ProcessPriority.NORMAL;
			}
			
			// getTemplate throws a RuntimeException for an unknown name; the catch below turns it
			// into an error response.
			WorkflowTemplate template = getTemplate();
			Map<String,Object> variables = getVariables();
			
			ServiceRegistry registry = ServiceRegistry.getDefault();
            IProcessManagerService service = registry.lookup(IProcessManagerService.class);

			CustomToken token = service.create(template, priority, variables);
			
			logger.info( "[Process] " + token + ", template " + template.getName() );
			
			// Send an event representing this message
			DefaultMediator.getInstance().send(
					new WorkflowMessageLogEvent( token, template.getStartState(), true, message ) );
			
			service.start(token);
			
			response = createSuccessResponse();
			response.setPayload( message.getPayload() );
		}
		catch ( Exception e )
		{
			// Any exception in the sequence, including one from start after the token was created,
			// becomes an error response.
			logger.error( "Failed to instantiate Work Order for message [" + 
					message.getMessageUID() + "]", e );
			response = createErrorResponse( "Failed to create work order: " + e.getMessage() );
		}

		return response;
	}
	
    /**
     * @param selection The output of the selector
     * @return The work order priority.
     */
    private ProcessPriority getPriority(SelectorOutput selection)
    {
        ProcessPriority priority = null;
        // An explicit "priority" value takes precedence, and the priority selector is consulted
        // only when that value is null or blank after trimming. For example, "normal" is
        // upper-cased to NORMAL. An unrecognised value only logs a warning and does not fall
        // through to the selector.
        String priorityValue = message.getCommand().getParameterValue( "priority" );
        String className = message.getCommand().getParameterValue("prioritySelector");
        logger.debug("Priority value from message: " + priorityValue);
        logger.debug("Priority selector class name: " + className);
        
        if (priorityValue != null && !priorityValue.trim().equals(""))
        {
            try
            {
                priority = ProcessPriority.valueOf( priorityValue.toUpperCase() );
            }
            catch ( IllegalArgumentException e )
            {
                logger.warn( "Failed to get priority - " + priorityValue + " is not a valid priority" );
            }
        }
        else if (className != null && !className.trim().equals(""))
        {
            try
            {
                // Any exception from loading or running the selector is logged and leaves priority
                // null, which then defaults to NORMAL.
                priority = getPrioritySelector(className).getPriority(selection, message);
                logger.debug( "Priority selected by " + className + ": " + priority);
            }
            catch ( Exception e )
            {
                logger.warn( "Failed to get priority - " + e.getMessage(), e );
            }
        }
        
        if (priority == null)
        {
            logger.debug("Defaulting to normal priority");
            priority = ProcessPriority.NORMAL;
        }

        return priority;
    }

    /**
     * Instantiates a priority selector.
     * @param className  Class name of the priority selector.
     * @return IPrioritySelector object.
     * @throws Exception
     */
    private IPrioritySelector getPrioritySelector(String className) throws Exception
    {
        String dir = ApplicationProperties.getInstance().getProperty("clientClassesDirectory");

        // A new client extension class loader is built on each call, reading from the configured
        // client classes directory with this class's loader as its parent.
        ClassLoader loader = new ClientExtensionClassLoader( dir, getClass().getClassLoader() );
        // asSubclass throws a ClassCastException if the loaded class does not implement
        // IPrioritySelector, and newInstance needs an accessible no-argument constructor. Both end
        // up in getPriority's catch.
        Class<? extends IPrioritySelector> clazz = loader.loadClass(className).asSubclass(IPrioritySelector.class);
        return clazz.newInstance();
    }

    /**
	 * @return The work order priority.
	 */
	private ProcessPriority getPriority()
	{
		ProcessPriority priority = null;
		String priorityValue = message.getCommand().getParameterValue( "priority" );
		// Unlike the selector variant, this one does not trim. A whitespace-only value reaches
		// valueOf, fails, and returns null. Null is returned rather than NORMAL, and the caller
		// supplies the default.
		if( priorityValue == null || priorityValue.length() == 0 )
		{
			return priority;
		}

		try
		{
			priority = ProcessPriority.valueOf( priorityValue.toUpperCase() );
		}
		catch ( IllegalArgumentException e )
		{
			logger.warn( "Failed to get priority - " + priorityValue + " is not a valid priority" );
		}

		return priority;
	}

	/**
	 * @return The work order template.
	 */
	private WorkflowTemplate getTemplate()
	{
        ServiceRegistry registry = ServiceRegistry.getDefault();
        String templateName = message.getCommand().getParameterValue("_template");   
        ITemplateLoaderService templateLoader = registry.
            lookup(ITemplateLoaderService.class);
        
		WorkflowTemplate template = templateLoader.getTemplateByName(templateName);
		if (template == null)
		{
		    throw new RuntimeException("Template not found - " + templateName);
		}
		
		return template;
	}

	/**
	 * @return The variables with which the work order will be created.
	 */
	private Map<String, Object> getVariables()
	{
		// Payload entries are copied into a fresh HashMap; the values themselves are shared, not
		// copied.
		Map<String, Object> variables = new HashMap<String, Object>();

		Map<String,Object> parameters = message.getPayload().getAll();
		for( String key : parameters.keySet() )
		{
			variables.put( key, parameters.get( key ) );
		}

		return variables;
	}
}
