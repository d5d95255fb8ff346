/*
 * Supplies the Properties held in platform-required-mapping.xml through one shared instance:
 * getProperties hands off to the inherited getObject under this object's lock, and the base class
 * calls getFile to learn which file to read. getFile prefers the fixed preferences directory and
 * falls back to a classpath resource of the same name.
 */
package com.ericsson.cms.prepack.common.util.fileloader;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.XmlFileInPropertiesStyleLoader;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The Class PlatformRequiredMappingLoader.
 */
public class PlatformRequiredMappingLoader extends XmlFileInPropertiesStyleLoader{

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PlatformRequiredMappingLoader.class));
    private static final String CONFIG_PATH = "/opt/sysavio/cms/workflow/preferences";
    private static final String FILE_NAME = "platform-required-mapping.xml";
    private static PlatformRequiredMappingLoader INSTANCE = new PlatformRequiredMappingLoader();

    public static PlatformRequiredMappingLoader getInstance(){
        return INSTANCE;
    }

    public synchronized Properties getProperties() throws ObjectLoadingException{
        return getObject();
    }

    @Override
    protected File getFile(){
        // Lookup order is the fixed directory first, then the classpath; if neither has the file,
        // the missing fixed-directory File is returned, so the caller sees that path.
        File re = new File(CONFIG_PATH + File.separator + FILE_NAME);
        if(re != null && !re.exists()){
            logger.debug("File platform-required-mapping.xml can not be found under config path " + CONFIG_PATH
                    + ", try to load it from classpath!");
            URL url = this.getClass().getClassLoader().getResource("platform-required-mapping.xml");
            if(url != null){
                // URL paths escape spaces as %20; only that escape is turned back into a space
                // before the path is used as a file name.
                return new File(url.getFile().replace("%20", " "));
            }else{
                logger.debug("File platform-required-mapping.xml can not be found under classpath.");
            }
        }
        return re;
    }

}
