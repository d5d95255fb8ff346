/*
 * Maps the root metadata-handlers XML element to a list of handlers, each with a name, a
 * class-name string and a nested HandlerConfigs block of settings. getHandler looks a handler up
 * by exact name and returns the first match, so with duplicate names a later handler is never
 * returned. main loads a fixed local file through JaxbMapper.fromXml, wraps a JAXBException in a
 * RuntimeException, and prints a class for the handler named AssetIdTrackingHandler.
 */
package com.ericsson.cms.devices.content.metadata.handler.configs;

import com.ericsson.cms.prepack.common.util.JaxbMapper;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "metadata-handlers")
@XmlAccessorType(XmlAccessType.FIELD)
public class MetadataHandlers
{
	@XmlElement(name = "handler")
	List<Handler> handlers;

	public List<Handler> getHandlers()
	{
		return handlers;
	}

	public void setHandlers(List<Handler> handlers)
	{
		this.handlers = handlers;
	}

	public Handler getHandler(String name)
	{
		// A null list, an empty list and a name with no match all return null, so callers must
		// check the result before using it.
		if (handlers == null || handlers.isEmpty())
		{
			return null;
		}
		for (Handler handler : handlers)
		{
			if (handler.getName().equals(name))
			{
				return handler;
			}
		}

		return null;
	}

	/** One handler of the configuration: its name, its class (a TitleMetadataHandler) and its settings. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Handler
	{
		String name;
		@XmlElement(name = "class")
		String handlerClass;
		@XmlElement(name = "handler-configs")
		HandlerConfigs config;

		public String getName() { return name; }
		public String getHandlerClass() { return handlerClass; }
		public HandlerConfigs getConfig() { return config; }
	}

	public static void main(String[] args)
	{
		String configFile = "C:\\jdoe\\Git_repo\\cms-oob-adapters\\content-management-additional\\resources\\properties\\metadata-handler-config.xml";

		MetadataHandlers handlers = null;
		try
		{
			handlers = JaxbMapper.fromXml(new File(configFile), MetadataHandlers.class);
		} catch (JAXBException e)
		{
			throw new RuntimeException("Failed to convert xml", e);
		}

		System.out.println(handlers.getHandler("AssetIdTrackingHandler").getClass());
	}
}
