package com.ericsson.cms.prepack.common.profile.entity;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class PrepackProfile {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(PrepackProfile.class));

    private ProfileCategory category;                // profile category
    private String profilePath;                // profile path
    /**
     * Compared against the file's current modification time to decide whether to reload.
     */
    private Long lastModifiedTime;                // lastmodifiedtime for profile file
    private Document profile;                // profile

    /**
     * Get profileFile category
     */
    public ProfileCategory getCategory() {
        return category;
    }

    /**
     * Set category to profileFile
     */
    public void setCategory(ProfileCategory category) {
        this.category = category;
    }

    /**
     * @return the profilePath
     */
    public String getProfilePath() {
        return profilePath;
    }

    /**
     * @param profilePath the profilePath to set
     */
    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    /**
     * Get the last modified time for profile file
     */
    public Long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * Set the last modified time for profileFile
     */
    public void setLastModifiedTime(Long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Get the document for profileFile
     */
    public Document getProfile() {
        return profile;
    }

    /**
     * Set the document for profileFile
     */
    public void setProfile(Document profile) {
        this.profile = profile;
    }

    /**
     * Return the list of profile from document
     * @return the list of profile names;
     */
    public List<String> getAllProfiles() {
        // Returns an empty list when no document is set.
        List<String> profiles = new ArrayList<>();            // profile names
        if (getProfile() != null) {
            XPath xPath = XPathFactory.newInstance().newXPath();
            try {
                XPathExpression xpathExp = xPath.compile(getProfileXpath());
                NodeList profileList = (NodeList) xpathExp.evaluate(getProfile(), XPathConstants.NODESET);
                if (profileList != null) {
                    for (int i = 0; i < profileList.getLength(); i++) {
                        // A matched node with no name attribute makes getNamedItem return null,
                        // and this line then throws a NullPointerException.
                        profiles.add(profileList.item(i).getAttributes().getNamedItem("name").getTextContent());
                    }
                }
            } catch (XPathExpressionException xPathExpressionException) {
                LOGGER.error("Fail to get profiles for file " + getProfilePath(), xPathExpressionException);
                // Any compile or evaluation failure yields an empty list, never a partial one.
                profiles.clear();
            }
        }
        return profiles;
    }

    /**
     * get the property by the xpath specified
     * @param path the xpath
     * @return the value of the value expected
     */
    public String getProperty(String path) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        StringBuilder values = new StringBuilder();            // property values
        try {
            XPathExpression xpathExp = xPath.compile(path);
            // The profile document is passed as is, even when it has not been set.
            NodeList nodeList = (NodeList) xpathExp.evaluate(getProfile(), XPathConstants.NODESET);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Multiple matches are joined with commas, each trimmed, such as "a, b" and
                    // "c" giving "a,b,c"; no match or a failure gives an empty string.
                    if (values.length() == 0) {
                        values.append(nodeList.item(i).getTextContent().trim());
                    } else {
                        values.append("," + nodeList.item(i).getTextContent().trim());
                    }
                }
            }
        } catch (XPathExpressionException xPathExpressionException) {
            LOGGER.error("Fail to get property for path: " + path, xPathExpressionException);
        }
        return values.toString();
    }

    /**
     * get profile xpath for sub class
     * @return the profile xpath for that source
     */
    protected abstract String getProfileXpath();

}
