package com.sysavio.content.image;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * This factory is used to create a default thumbnail generator (image resizer).
 * The locale of the resource bundle lookups is supplied by the ResourceBundleLocaleModifier aspect.
 */
public class DefaultThumbnailGeneratorFactory extends ThumbnailGeneratorFactory {
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DefaultThumbnailGeneratorFactory.class));
	
	// bundle lookup key for preferred thumbnail image height
	private static final String PREFERRED_HEIGHT = "preferredHeight";	
	
	// bundle lookup key for preferred thumbnail image width
	private static final String PREFERRED_WIDTH = "preferredWidth";
	
	// the thumbnail image format
	private static final String OUTPUT_FORMAT = "outputFormat";
	
	// default preferred thumbnail image height
	private static final int PREFERRED_HEIGHT_VALUE = 100;
	
	// default preferred thubmnail image width
	private static final int PREFERRED_WIDTH_VALUE = 100;
	
	// default thumbnail image format
	private static final String OUTPUT_FORMAT_VALUE ="PNG";
	
	
	/**
	 * Values are read once here, so bundle changes after construction do not affect this factory.
	 * Each value falls back to its default independently.
	 */
	public DefaultThumbnailGeneratorFactory(){
		super();
		readPreferredHeight();
		readPreferredWidth();
		readOutputFormat();
	}

	/**
	 * Creates a thumbnail generator instance.
	 */
	public IThumbnailGenerator createThumbnailGenerator() {
		
		// Each call returns a new generator using the values fixed at construction.
		return new ThumbnailGenerator(getPreferredHeight(), getPreferredWidth(), getThumbnailFormat());
	}
	
	/**
	 * Reads the aspects of resource bundle that uses current locale to 
	 * get the preferred height to be used for all thumbnail images.
	 */
	private void readPreferredHeight(){
		int height = -1;
		try{
			// The bundle base name is the runtime class name, so a subclass reads its own bundle.
			String name = this.getClass().getName();
			ResourceBundle bundle = ResourceBundle.getBundle(name);
			String heightValue = bundle.getString(PREFERRED_HEIGHT);
			height = Integer.parseInt(heightValue);
		}
		catch (Exception e) {
			logger.warn("Failed to read the preffered thumbnail image height, using default value.", e);
		}
		
		// validate the value. if not using default value
		if (height<=0){
			height = PREFERRED_HEIGHT_VALUE;
		}
		setPreferredHeight(height);
	}
	
	/**
	 * Reads the aspects of resource bundle that uses current locale to 
	 * get the preferred width to be used for all thumbnail images.
	 */
	private void readPreferredWidth(){
		int width = -1;
		try{
			String name = this.getClass().getName();
			ResourceBundle bundle = ResourceBundle.getBundle(name);
			String widthValue = bundle.getString(PREFERRED_WIDTH);
			width = Integer.parseInt(widthValue);
		}
		catch (Exception e) {
			logger.warn("Failed to read the preffered thumbnail image width, using default value.", e);
		}	
		
		// validate the value. if not using default value
		if (width<=0){
			width = PREFERRED_WIDTH_VALUE;
		}
		setPreferredWidth(width);
	}
	
	/**
	 * Reads the aspects of resource bundle that uses current locale to 
	 * get the output format of the thumbnail images.
	 */
	private void readOutputFormat(){
		String format = null;
		try{
			String name = this.getClass().getName();
			ResourceBundle bundle = ResourceBundle.getBundle(name);
			format = bundle.getString(OUTPUT_FORMAT);
			
		}
		catch (Exception e) {
			logger.warn("Failed to read the output format to use for thumbnail image, using default value.", e);
		}	
		
		// validate the value. if not using default value	
		if (format==null || format.trim().length()==0){
			format = OUTPUT_FORMAT_VALUE;
		}
		setThumbnailFormat(format);
	}

}
