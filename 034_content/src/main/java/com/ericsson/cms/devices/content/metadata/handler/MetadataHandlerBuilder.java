/*
 * Builds named title metadata handlers from an XML configuration file and reloads that file
 * whenever its modification time is newer than the last successful load. getHandler first calls
 * the synchronized loader, then looks up the entry by name. It loads the entry's class through
 * this class's class loader, instantiates it and passes it that entry's config. The parsed
 * configuration and the last-load timestamp are static state shared by all callers.
 */
package com.ericsson.cms.devices.content.metadata.handler;

import com.ericsson.cms.devices.content.metadata.handler.configs.MetadataHandlers;
import com.ericsson.cms.prepack.common.util.JaxbMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Metadata handler builder
 *
 */
public final class MetadataHandlerBuilder {

	private static final String METADATA_HANDLER_CONFIG = "/opt/sysavio/cms/workflow/preferences/configs/metadata-handler-config.xml";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MetadataHandlerBuilder.class));
	/**
	 * Timestamp of the last successful parse. It is reset to 0 when the file is missing, so a
	 * recreated file is reloaded even if it is older, while the cached handlers stay in use.
	 */
	private static Long lastModifiedTime = 0L;
	private static volatile MetadataHandlers metaHandlers;

	private synchronized static void loadMetadataHandler(){
		try{
			File configFile = getMetadataHandlerConfigFile();
			if (configFile.exists() && (configFile.lastModified() > lastModifiedTime)){
				logger.debug("Loading metadata handler config file " + configFile.getAbsolutePath());
				// If parsing throws, neither the cached handlers nor the timestamp change, so the
				// old configuration stays active and the next call tries the file again.
				metaHandlers = JaxbMapper.fromXml(configFile, MetadataHandlers.class);
				lastModifiedTime = configFile.lastModified();
			}
			if (!configFile.exists()){
				lastModifiedTime = 0L;
				logger.warn(configFile.getAbsolutePath() + " does not exists!");
			}
		}
		catch(Exception e){
			logger.error("fail to load config " + METADATA_HANDLER_CONFIG, e);
		}
	}

	/**
	 * Create the handler for handler name from /opt/sysavio/cms/workflow/preferences/configs/metadata-handler-config.xml
	 * @return handler instance
	 */
	public static TitleMetadataHandler getHandler(String name){
		loadMetadataHandler();
		// The configuration is read once into a local, so a concurrent reload cannot
		// swap it between these lookups.
		MetadataHandlers handlers = metaHandlers;
		if (handlers != null && handlers.getHandler(name) != null){
			TitleMetadataHandler handler = null;
			String className = handlers.getHandler(name).getHandlerClass();
			logger.debug("class name for handler is " + className);
			if (className != null && !className.isEmpty()){
				try{
					Class<TitleMetadataHandler> clazz = (Class<TitleMetadataHandler>)MetadataHandlerBuilder.class.getClassLoader().loadClass(className);
					handler = clazz.newInstance();
					handler.setConfigs(handlers.getHandler(name).getConfig());
				}
				catch(Exception e){
					throw new RuntimeException("unable to create metadata handler for " + className);
				}
			}
			// An entry whose class name is empty returns null instead of throwing, so callers must
			// handle a null handler.
			return handler;
		}
		throw new RuntimeException("The handler " + name + " is not defined in " + METADATA_HANDLER_CONFIG);
	}
	
	public static File getMetadataHandlerConfigFile(){
		return new File(METADATA_HANDLER_CONFIG);
	}
}
