package com.sysavio.workflow.messageprocessor.templateselector.internal;

import com.sysavio.workflow.messageprocessor.templateselector.ITemplateSelector;
import com.sysavio.workflow.util.ApplicationProperties;
import com.sysavio.workflow.util.ClientExtensionClassLoader;

/**
 * This class is responsible for creating instances of template selectors;
 * 
 */
public class TemplateSelectorFactory
{
	private TemplateSelectorFactory () {}
	
	/**
	 * 
	 * @return a new factory instance
	 */
	public static TemplateSelectorFactory createInstance () {
		return new TemplateSelectorFactory ();
	}
	
	/**
	 * Get the {@link ITemplateSelector} for a given class
	 * @param className The full classname including the package of the class that implements ITemplateSelector
	 * @return the loaded selector, or the default selector if no class name is given
	 */
	public ITemplateSelector getTemplateSelector (String className) 
	  throws TemplateSelectorClassLoadException
	{
		ITemplateSelector selector = null;
		
		// Null or empty class name falls back to a new DefaultTemplateSelector instead of loading
		// a class.
		if ((className == null) || (className.length() == 0)) return new DefaultTemplateSelector ();
		
		try 
		{
			String dir = ApplicationProperties.getInstance().getProperty("clientClassesDirectory");
			
			// A fresh loader is built per call over the client classes directory, with this
			// class's loader as parent, so the ITemplateSelector type matches for the cast below.
			ClassLoader ptsLoader = new ClientExtensionClassLoader 
			  (dir, getClass().getClassLoader());
			
			Class clazz = ptsLoader.loadClass(className);
			// Requires a public no-argument constructor; any failure here, in loading, or in the
			// cast is wrapped below.
			Object obj = clazz.newInstance();		
			selector = (ITemplateSelector)obj;
		} catch (Exception e) {
			// Catches every Exception, including ClassCastException when the class does not
			// implement ITemplateSelector.
			throw new TemplateSelectorClassLoadException 
			  ("Failed to load the selector class: " + className, e);
		}
			
		return selector;
	}
}
