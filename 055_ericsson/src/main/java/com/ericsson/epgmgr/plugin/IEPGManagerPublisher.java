package com.ericsson.epgmgr.plugin;

import java.util.List;

/**
 * <code>IEPGManagerPublisher</code> interface is EPGManger's SPI and its implementing <code>Classes</code> are being
 * <code>singleton</code> in nature. This interface contains the methods, which may be required by the plugins that
 * interface with <code>EPG Manager</code> context.
 * 
 * <b>Publisher</b> role is attended by the {@link IEPGManagerPublisher Plugins} which <b>publishes/transforms Enterprise 
 * Television Data</b> to respective <b>output formats</b> published by the Publishers.
 */
public interface IEPGManagerPublisher extends IEPGManagerPlugin {
    
    /**
     * This method transforms the Enterprise Television Data into the output format given by the
     * plugin
     * 
     * @param sourceFile, name of the source file in String format. This string may denote a file
     *            location or name at the remote end.
     * @param format, one of the output formats published by the Publisher.
     * @param params, a list of {@link PluginProperty Properties} published by the Plugin.
     * @return a boolean, <b>true</b> if the operation succeded otherwise <b>false</b>.
     * @throws EPGPluginException
     */
    boolean fromETVFormat(String sourceFile, String format, List<PluginProperty> params) throws EPGPluginException;
}
