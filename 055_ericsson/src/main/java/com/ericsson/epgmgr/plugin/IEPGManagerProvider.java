package com.ericsson.epgmgr.plugin;

import java.io.File;
import java.util.List;

/**
 * <code>IEPGManagerProvider</code> interface is EPGManger's SPI and its implementing <code>Classes</code> are being
 * <code>singleton</code> in nature. This interface contains the methods, which may be required by the plugins that
 * interface with <code>EPG Manager</code> context.
 * 
 * <b>Provider</b> role is attended by the {@link IEPGManagerProvider Plugins} which <b>inject/ingest a provider
 * specific file</b> into the <b>ETVSchema</b>. Providers publish their respective <b>formats</b> and <b>properties</b>
 * and receives respective {@link com.ericsson.epgmgr.plugin.PluginProperty Plugin Properties} from the Run time
 */

public interface IEPGManagerProvider extends IEPGManagerPlugin {
    
    /**
     * This method ingests/injects a list of File specified into the Enterprise Television Data.
     *  
     * @param sourceFile, a List of Files in the specified format.
     * @param format, a String format of the specified source file.
     * @param params, a List of {@link PluginProperty Properties} published by the Plugin.
     * @return a boolean, <b>true</b> if the operation succeded otherwise <b>false</b>.
     * @throws EPGPluginException
     */
    boolean toETVFormat(List<File> sourceFile, String format, List<PluginProperty> params) throws EPGPluginException;
}
