/*
 * Reads preset profiles from a file whose root is /Profiles, with each profile a Profile element
 * identified by its name attribute. A preference is first looked up under
 * /Profiles/Profile[@name='p']. When nothing is found there and the xpath starts with one of the
 * global settings tags, the profile's @ref on that tag names a global element of the same tag, and
 * the rest of the xpath is evaluated under it. Profile names are read once into a set on first use
 * by contains or getAllPresetProfile.
 */
package com.ericsson.cms.profie.refactor.file;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class PPPresetConfigurationFile extends PPConfigurationFile implements IPresetConfigurationFile
{
    private final static Logger LOGGER = Logger.getLogger(PPPresetConfigurationFile.class);
    
    /**
     * Filled lazily by resolveAllProfiles only while empty, so a file that defines no profiles is
     * queried again on every call.
     */
    private Set<String> profiles = new HashSet<String>();

    /**
     * Each constant's toString returns its xpath segment, which lets the constants be concatenated
     * straight into query paths.
     */
    enum RESERVED_GLOBAL_TAGS
    {
        PROFILE("/Profile"),
        DEVICE_SETTINGS("/DeviceSettings"),
        REPORT_SETTINGS("/ReportSettings"),
        ENCRY_SETTINGS("/EncryptionParameterMappings"),
        FIELD_MAPPING_SETTINGS("/FieldMappings");
        
        String xpath = null;
        
        private RESERVED_GLOBAL_TAGS(String relativePath)
        {
            xpath = relativePath;
        }
        
        @Override
        public String toString()
        {
            return xpath;
        }
    };
    
    public PPPresetConfigurationFile()
    {
        super(ConfigureFileCategory.PP_PRESET_CONF_FILE);
    }
    
    
    @Override
    public String getPreference( String profileName, String xpath )
    {
        if ((xpath == null) || xpath.isEmpty())
        {
            LOGGER.warn("xpath is empty!");
            return "";
        }
        
        // /Profiles/Profile[@name='{profileName}']{xpath}
 
        xpath = xpath.startsWith("/") ? xpath : "/" + xpath;
        // For example, profile "HD" and xpath "/Video/Bitrate" give
        // "/Profiles/Profile[@name='HD']/Video/Bitrate".
        String path = getRootXpath() 
                + RESERVED_GLOBAL_TAGS.PROFILE
                + "[@name='" + profileName + "']"
                + xpath;
        
        String value = "";
        
        LOGGER.debug("Get values with path " + path);
        List<String> values = values( path );
        if (!values.isEmpty())
        {
            // Multiple matches are joined with ", " by trimming the brackets from the list's
            // toString.
            value = values.toString().substring(1, values.toString().length() - 1);
            LOGGER.debug("value of " + path + " is " + value);
            return value;
        }
        else if (!isReadGlobalSettings(xpath))
        {
            // Only xpaths starting with a global settings tag fall back to the referenced global
            // element; any other unmatched xpath returns "".
            return value;
        }
        
        // not set on the profile itself: resolve the xpath against the
        // global setting that the profile references
        path = getGlobalSettingXpath(profileName, xpath);
        
        LOGGER.debug("Get values from global setttings with path " + getRootXpath() + path);
        // getGlobalSettingXpath returns a path without the root, so "/Profiles" is prepended here.
        values = values( getRootXpath() + path );
        if (!values.isEmpty())
        {
            value = values.toString().substring(1, values.toString().length() - 1);
        }
        LOGGER.debug("value of " + path + " is " + value);
        return value;
    }

    @Override
    public List<String> getPreferences( String profileName, List<String> xpaths )
    {
        List<String> values = new ArrayList<String>(xpaths.size());
        for (String xpath : xpaths)
        {
            values.add(getPreference(profileName, xpath));
        }
        
        return values;
    }

    @Override
    public Set<String> getAllPresetProfile()
    {
        if (profiles.isEmpty()) { resolveAllProfiles(); }
        
        return profiles;
    }
    
    public void setProfiles(Set<String> profiles)
    {
        // Replaces the cached set with the caller's set, which resolveAllProfiles will add to if
        // it is empty.
        this.profiles = profiles;
    }


    @Override
    public boolean contains(String profile)
    {
        if (profiles.isEmpty()) { resolveAllProfiles(); }
        
        return profiles.contains(profile);
    }


    @Override
    public boolean isValidConfFile()
    {
        return true;
    }

    @Override
    protected String getRootXpath()
    {
        return "/Profiles";
    }
    
    protected boolean isReadGlobalSettings(String xpath)
    {
        // The match is a plain prefix test on the xpath string, so only xpaths that begin with the
        // tag itself qualify; a leading slash has already been added by getPreference.
        if (xpath.startsWith(RESERVED_GLOBAL_TAGS.DEVICE_SETTINGS.toString())
                || xpath.startsWith(RESERVED_GLOBAL_TAGS.ENCRY_SETTINGS.toString())
                || xpath.startsWith(RESERVED_GLOBAL_TAGS.REPORT_SETTINGS.toString())
                || xpath.startsWith(RESERVED_GLOBAL_TAGS.FIELD_MAPPING_SETTINGS.toString()))
        {
            return true;
        }
        return false;
    }
    
    /*
     * Maps a profile xpath such as /DeviceSettings[...]/Eth[@name='A']/IPAddress/text()
     * to /DeviceSettings[@name='{ref}']/Eth[@name='A']/IPAddress/text(), where {ref}
     * is the DeviceSettings/@ref value of the profile. Returns "" if there is no reference.
     */
    protected String getGlobalSettingXpath(String profileName, String xpath)
    {
        // Without a "[" in xpath, the first path segment is taken as the global setting.
        // Only the first bracket pair is replaced.
        int bracket = xpath.indexOf("[");
        // Without a bracket, "/DeviceSettings/Eth/IP" gives end 15, so globalSetting is
        // "/DeviceSettings" and attributeXpath is "/Eth/IP"; with "/ReportSettings[x]/Level",
        // globalSetting is "/ReportSettings" and attributeXpath is "/Level".
        int end = bracket >= 0 ? bracket : (xpath.indexOf("/", 1) >= 0 ? xpath.indexOf("/", 1) : xpath.length());
        String globalSetting = xpath.substring(0, end);
        
        String attributeXpath = bracket >= 0 ? xpath.substring(xpath.indexOf("]") + 1) : xpath.substring(end);
        
        String path = getRootXpath() 
                + RESERVED_GLOBAL_TAGS.PROFILE
                + "[@name='" + profileName + "']"
                + globalSetting + "/@ref";
        // Reads the reference from the profile, e.g.
        // /Profiles/Profile[@name='HD']/DeviceSettings/@ref.
        List<String> refNames = values(path);
        
        // When the profile has several references, only the first is used.
        return refNames.isEmpty() ? "" : globalSetting + "[@name='" + refNames.get(0) + "']" + attributeXpath;
    }
    
    protected void resolveAllProfiles()
    {
        // /Profiles/Profile/@name
        String path = getRootXpath()
                + RESERVED_GLOBAL_TAGS.PROFILE
                + "/@name";
        // Names are added to the current set, which may be one supplied through setProfiles.
        profiles.addAll( values( path ) );
    }

}
