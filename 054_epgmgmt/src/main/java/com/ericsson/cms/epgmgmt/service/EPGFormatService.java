/*
 * Serves EPG format metadata as XML built with one shared JAXB marshaller. init creates the
 * marshaller once after injection and sets it to omit the XML declaration. That lets each method
 * write its own declaration and a state-code comment before the marshalled content. getEpgFormats
 * marshals the whole list along with the request URL. getEpgFormat marshals one format, then
 * splices that format's plugin properties into the text just before its closing tag. Every use of
 * the marshaller is synchronized on it, because a JAXB Marshaller is not thread-safe.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.EpgFormatList;
import com.ericsson.cms.epgmgmt.data.EpgFormatReference;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;

import java.io.StringWriter;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class EPGFormatService implements IEPGFormatService {

    private IEPGMetadataManager epgMetadataManager;
    private IPluginPropertyManager pluginPropertyManager;
    /**
     * One instance is shared by all requests; it is built in init and locked on itself whenever it
     * is used.
     */
    private Marshaller marshaller;

    private static final Logger LOGGER = LoggerFactory.getLogger(EPGFormatService.class);

    @Autowired
    @Required
    public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
        this.epgMetadataManager = epgMetadataManager;
    }

    @Autowired
    @Required
    public void setPluginPropertyManager(IPluginPropertyManager pluginPropertyManager) {
        this.pluginPropertyManager = pluginPropertyManager;
    }

    @PostConstruct
    public void init() {
        try {
            // The context lists every class the marshaller must write, including
            // PluginPropertyEntity for getPluginProperty.
            JAXBContext context = JAXBContext.newInstance(EpgFormatList.class, EpgFormatReference.class,  EpgFormat.class, PluginPropertyEntity.class);
            marshaller =  context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true); // remove xml header
        } catch (JAXBException e) {
            LOGGER.error("Create marshaller for epg format api error:", e);
        }
    }

    @Override
    public Response getEpgFormats(HttpServletRequest request) {
        List<EpgFormat> formats = epgMetadataManager.getAllEpgFormatDetails();

        EpgFormatList list = new EpgFormatList();
        list.setFormats(formats, request.getRequestURL().toString());

        StringWriter writer = new StringWriter();
        // Written by hand because JAXB_FRAGMENT suppresses the marshaller's own declaration.
        writer.write("<?xml version=\"1.0\" ?><!-- EpgFormat State: 0 Inactive, 1 Deleted, 2 Active -->");

        try {
            synchronized (marshaller) {
                marshaller.marshal(list, writer);
            }
        } catch (JAXBException e) {
            LOGGER.error("Marshall epg format error", e);
            // A marshalling error yields a 500 with no body.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        return Response.ok().entity(writer.getBuffer().toString()).build();
    }

    @Override
    public Response getEpgFormat(String formatId) {
        EpgFormat format = epgMetadataManager.getEpgFormatDetailbyId(formatId);
        if(format == null) {
            // An unknown id gives a 404 with no body.
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        StringWriter writer = new StringWriter();
        writer.write("<?xml version=\"1.0\" ?><!-- EpgFormat State: 0 Inactive, 1 Deleted, 2 Active -->");

        try {
            synchronized (marshaller) {
                marshaller.marshal(format, writer);
            }

            // insert the plugin properties before the closing format tag
            StringBuffer buffer = writer.getBuffer();
            // Cutting the buffer at the closing root tag drops that tag so properties can be
            // appended inside the element. For example, ...<name>A</name></epgFormat> becomes
            // ...<name>A</name><pluginProperties>...</pluginProperties></epgFormat>.
            int pos = buffer.indexOf("</epgFormat>");
            buffer.setLength(pos);
            buffer.append("<pluginProperties>");
            // Runs inside the same try, so a JAXB error while writing the properties also becomes
            // a 500.
            getPluginProperty(format, buffer);
            buffer.append("</pluginProperties></epgFormat>");
        } catch (JAXBException e) {
            LOGGER.error("Marshall epg format error", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        return Response.ok().entity(writer.getBuffer().toString()).build();
    }

    private void getPluginProperty(EpgFormat format, StringBuffer buffer) throws JAXBException {
        // Properties are fetched by format id and written in the order returned. An empty list
        // yields an empty pluginProperties element.
        List<PluginPropertyEntity> pluginProperties = pluginPropertyManager.getPluginProperties(format.getId());

        StringWriter writer = new StringWriter();
        // The lock is held across the whole loop so no other request uses the marshaller between
        // two properties.
        synchronized (marshaller) {
            for(PluginPropertyEntity ppe : pluginProperties) {
                marshaller.marshal(ppe, writer);
            }
        }

        // Each property is marshalled as a fragment without a declaration, so the concatenated
        // text forms plain child elements.
        buffer.append(writer.getBuffer());
    }
}
