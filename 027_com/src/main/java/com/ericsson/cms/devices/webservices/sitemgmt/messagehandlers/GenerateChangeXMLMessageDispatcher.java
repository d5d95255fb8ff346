/*
 * Handles the GenerateChangeXML request. It checks the site-title id and target path, resolves the
 * path to a file, loads the distribution site title and its MSOs, and builds a CHANGE.XML document
 * with an MSOGROUP root. For each MSO, processTitle runs the MSO override rules on the title,
 * converts the resulting asset to XML using the site's metadata-format specification, and wraps it
 * in an MSO element. It also collects one override history record per rule change and saves them
 * in a single call after the loop. performOperation then writes the document with a DOCTYPE naming
 * CHANGE.DTD and copies that DTD next to it, strictly in that order; any failure ends in a
 * RuntimeException, and only full success sets the response to ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverrideHistory;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.ericsson.cms.sites.core.mediapath.IMSOOverridesManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.NormalizationActionChange;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Message Handler for WS operation 'GenerateChangeXML'
 *
 */
public class GenerateChangeXMLMessageDispatcher extends AbstractMessageHandler {

    /* logging facility */
    private Logger logger = Logger.getLogger(GenerateChangeXMLMessageDispatcher.class);

    /**
     * Serves as the DOCTYPE system id, the classpath resource name and the copied file's name, so
     * the relative reference in the XML resolves to the DTD placed beside it.
     */
    private static final String CHANGE_DTD_FILE_NAME = "CHANGE.DTD";
    /**
     * JNDI names of local services; each is looked up again on every request rather than cached in
     * a field.
     */
    private static final String MSO_MANAGER_SERVICE = "cms/MSOManager/local";
    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    private static final String MSOOVERRIDES_MANAGER_SERVICE = "cms/MSOOverridesManager/local";

    /**
     * Shared by all instances; saveXMLDocument creates a fresh Transformer from it on every save.
     */
    private static javax.xml.transform.TransformerFactory tfactory = XmlUtil
            .createTransformerFactory(GenerateChangeXMLMessageDispatcher.class.getClassLoader());

    /**
     * Each thread lazily gets its own SearchSchemaHelper on first get(), then reuses it for all
     * later changes and requests on that thread.
     */
    private static final ThreadLocal<SearchSchemaHelper> xsdSchemaHelper = new ThreadLocal<SearchSchemaHelper>() {
        protected SearchSchemaHelper initialValue() {
            return new SearchSchemaHelper();
        }
    };

    /**
     * Constructs handler instance
     */
    public GenerateChangeXMLMessageDispatcher() {
        // Gives the base handler this class's logger so its messages appear under this class.
        setLogger(logger);
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com .sysavio.workflow.message.WorkflowMessage,
     * com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    @Transactional
    protected WorkflowMessage performOperation(final com.sysavio.workflow.message.WorkflowMessage message,
            final com.sysavio.workflow.message.WorkflowMessage response) throws Exception {

        // required parameters validation
        validateRequired(message, "SiteTitleID", "ChangeXMLFilePath");

        // identify by unique key
        final Long siteTitleId = Util.getLongValue(message, "SiteTitleID");

        // get the path of the CHANGE.XML which may contain the file name.
        final String changeXMLFilePath = Util.getStringValueTrimmed(message, "ChangeXMLFilePath");

        logger.info("Generating CHANGE.XML for: ");
        logger.info("siteTitleId : " + siteTitleId);
        logger.info("changeXMLFilePath : " + changeXMLFilePath);

        // Every failure inside this block is caught by the outer catch and rethrown as a new
        // RuntimeException that wraps only the message, with the stack trace only in the log. This
        // includes the nack helpers' exceptions and the DTD copy failure, e.g. "Failed to generate
        // CHANGE.XML, error: Illegal changeXMLFilePath : x".
        try {

            // Start Validation of the changeXMLFilePath
            if (null == changeXMLFilePath || changeXMLFilePath.isEmpty()) {
                // Invalid file path, would be null or empty string
                return generateNackMessageIllegalChangeXMLFilePath(message, changeXMLFilePath);
            }

            // Resolution rules: an existing directory gets CHANGE.XML appended, e.g. "/data/out"
            // becomes "/data/out/CHANGE.XML". A missing path ending in "xml" or "XML" is used as
            // given if its parent directory exists. A missing path with any other ending, e.g.
            // "/data/out/change.txt", is rejected, and an existing file is overwritten.
            File changeXMLFile = new File(changeXMLFilePath);
            if (!changeXMLFile.exists()) {
                // The changeXMLFilePath passed isn't an existing file
                if (changeXMLFilePath.endsWith("xml") || changeXMLFilePath.endsWith("XML")) {

                    // getAbsoluteFile comes first so a bare relative name such as "CHANGE.XML"
                    // still has a parent, the working directory, instead of a null parent.
                    final File parentDir = changeXMLFile.getAbsoluteFile().getParentFile();
                    if (!parentDir.exists()) {
                        // The parentDir doesn't exist, this is an invalid path.
                        return generateNackMessageParentDirMissing(message, changeXMLFilePath,
                                parentDir.getAbsolutePath());
                    }
                } else {
                    /*
                     * The change.xml path doesn't end with .xml and it isn't an existing file, this is an invalid path to a change.xml
                     */
                    return generateNackMessageFileNotEndingWithXML(message, changeXMLFilePath);
                }

            } else if (changeXMLFile.isDirectory()) {
                // A directory was passed in, so the file inside it is named CHANGE.XML
                changeXMLFile = new File(changeXMLFile, "CHANGE.XML");
            }

            // Lookup the the distribution site title
            final ISiteManager siteMgr = getSiteManager();
            final DistributionSiteTitle dst = siteMgr.getDistributionSiteTitle(siteTitleId);

            // Ensure the distribution site title was found
            if (null == dst) {
                // No DST was found for the ID specified
                return generateNackMessageSiteNotFound(message, siteTitleId);
            }

            // Ensure the distribution site is a MediaPath site
            if (null == dst.getDistributionSite()) {
                // Only a missing site is rejected here; processTitle needs the site for its
                // metadata format.
                return generateNackMessageNonMediaPathSite(message, dst.getDistributionSite());

            }

            // The MSO list may be null; processTitle then treats it as empty and msoCount stays 0.
            IMSOManager msoManager = (IMSOManager) new InitialContext().lookup(MSO_MANAGER_SERVICE);
            List<MSO> msos = msoManager.getMSOsForSiteTitle(siteTitleId);

            int msoCount = 0;
            if (null != msos) {
                msoCount = msos.size();
            }
            // The timings for title processing, saving and DTD copying are logged separately at
            // debug level, each with the MSO count.
            long time1 = System.currentTimeMillis();
            Document docChangeXml = processTitle(dst, msos);
            long time2 = System.currentTimeMillis();
            logger.debug("Time to processTitle - time:" + (time2 - time1) + "  msos=" + msoCount);

            // processTitle has already handed the override history to the overrides manager before
            // this write.
            saveXMLDocument(docChangeXml, changeXMLFile);
            long time3 = System.currentTimeMillis();
            logger.debug("Time to save xml - time:" + (time3 - time2) + "  msos=" + msoCount);

            // Copy over the Change DTD in the same folder - note we do this after
            // generating the change XML.
            try {
                // The XML is already on disk, so a failed copy leaves the file written while the
                // request still fails.
                copyOverChangeDTD(changeXMLFile);
                long time4 = System.currentTimeMillis();
                logger.debug("Time to copyChangeDTD - time:" + (time4 - time3) + "  msos=" + msoCount);
            } catch (Exception e) {
                /*
                 * If the copy fails generate a error message
                 */
                logger.error("Exception while copying over " + CHANGE_DTD_FILE_NAME, e);
                // Only e.getMessage() is kept, and the outer catch wraps this text a second time.
                String errMsg = "Failed to copy over " + CHANGE_DTD_FILE_NAME + " error: " + e.getMessage();
                throw new RuntimeException(errMsg);
            }
        } catch (Exception e) {
            logger.error("Exception while generating CHANGE.XML: ", e);
            String errMsg = "Failed to generate CHANGE.XML, error: " + e.getMessage();
            throw new RuntimeException(errMsg);
        }

        // Reached only when generation, saving and the DTD copy all succeed; the ack carries no
        // other values.
        response.setType(WorkflowMessage.MessageType.ack);

        return response;
    }

    /**
     * Builds the change document, appending one MSO element per MSO in list order under the
     * MSOGROUP root. Lookup failures of the rule service or overrides manager surface as
     * NamingException, and an unknown metadata format fails in getSpecification before any MSO is
     * processed.
     */
    private Document processTitle(DistributionSiteTitle siteTitle, List<MSO> msoList) throws NamingException,
            TranslationException {
        InitialContext ctx = new InitialContext();
        IRuleExecutionHandler ruleService = (IRuleExecutionHandler) ctx
                .lookup("cms/EventHandler/local");

        // Filled across all MSOs and saved once after the loop, so an exception from any MSO means
        // none of this request's history is saved.
        List<MSOOverrideHistory> msoHistoryList = new ArrayList<MSOOverrideHistory>();
        Document docChangeXML = createChangeXML();

        // get the specification from the distribution site's metadata format
        Specification spec = getSpecification(siteTitle.getDistributionSite().getMetadataFormat());
        // One handler converts every MSO's asset, since all MSOs share the site's metadata format.
        ISpecHandler specHandler = spec.getSpecHandler();

        ITitleManager titleManager = getTitleManager();
        // The title is loaded by id through the title manager, and this same instance is passed to
        // the ruler for every MSO.
        Title title = titleManager.get(siteTitle.getTitle().getId());
        // Created once, so every history entry from one request carries the same time.
        Date timestamp = new Date();
        // A null list yields an empty MSOGROUP root and an empty history list.
        for (MSO mso : msoList == null ? new ArrayList<MSO>() : msoList) {
            long time1 = System.currentTimeMillis();
            RuleResults ruleResults = ruleService.runMsoOverrideRuler(title, mso.getId());
            long time2 = System.currentTimeMillis();
            logger.debug("Time to runMsoOverrideRuler - time:" + (time2 - time1) + "  mso=" + mso.getId());

            List<NormalizationActionChange> normActionChangeList = ruleResults.getChanges();
            // The ruler's returned title, not the loaded one, is what gets converted and written
            // for this MSO.
            Title updatedTitle = ruleResults.getTitle();

            // convert asset to xml document
            Document docXML = specHandler.convertAssetToXMLDocument(updatedTitle.getAsset());
            long time3 = System.currentTimeMillis();
            logger.debug("Time to convertAssetToXMLDocument - time:" + (time3 - time2));

            Element em = docChangeXML.createElement("MSO");
            // A deep importNode is needed because the converted root belongs to another Document
            // and cannot be appended to docChangeXML directly.
            Node xmlNode = docChangeXML.importNode(docXML.getDocumentElement(), true);
            long time4 = System.currentTimeMillis();
            logger.debug("Time to importNode - time:" + (time4 - time3));
            // The result for each MSO is <MSO Name="name"> wrapping the copied asset root,
            // appended under MSOGROUP.
            em.setAttribute("Name", mso.getMsoName());
            em.appendChild(xmlNode);
            docChangeXML.getDocumentElement().appendChild(em);
            long time5 = System.currentTimeMillis();
            logger.debug("Time to append child node - time:" + (time5 - time4));

            /*
             * loop thru the list and record an override history entry for each change.
             */
            if (normActionChangeList != null) {
                logger.debug("normalization action Changes: " + normActionChangeList.size());
            }
            // A null change list records no history for this MSO, though its MSO element has still
            // been written.
            for (NormalizationActionChange actionChange : normActionChangeList == null
                    ? new ArrayList<NormalizationActionChange>() : normActionChangeList) {
                String xpathVal;
                logger.debug("Time before asset path correction:" + System.currentTimeMillis());
                // For a custom field, the xpath is prefixed with "ECMFSpec/" plus the corrected
                // asset path for its section type. For example, prefix P and xpath X give
                // "ECMFSpec/" + P + X. All other xpaths are rebuilt by prepareSelectXpath.
                if (SearchSchemaHelper.isCustomField(actionChange.getXpath())) {
                    String assetPathPrefix = xsdSchemaHelper.get().getCorrectedAssetPath(
                            actionChange.getSectionType(), false);
                    xpathVal = "ECMFSpec/" + assetPathPrefix + actionChange.getXpath();
                } else {
                    xpathVal = xsdSchemaHelper.get().prepareSelectXpath(actionChange.getSectionType(),
                            actionChange.getXpath(), false);
                }
                logger.debug("Time after asset path correction:" + System.currentTimeMillis());
                // Each record holds the title id, the MSO id and name, the resolved xpath, the
                // from and to values, the shared timestamp, the site title's distributed version
                // and the action display-name key.
                msoHistoryList.add(new MSOOverrideHistory(title.getId(), mso.getId(), xpathVal,
                        actionChange.getFrom(), actionChange.getTo(), timestamp, siteTitle.getDistributedVersion(),
                        mso.getMsoName(), actionChange.getActionDisplayNameKey()));
                logger.debug("Time after adding msoOverrideHistory:" + System.currentTimeMillis());
            }
            long time6 = System.currentTimeMillis();
            logger.debug("Time to log mso changes - time:" + (time6 - time5));
        }

        IMSOOverridesManager msoOverridesManager = getMSOOverridesManager();
        // Called even when the list is empty, e.g. with no MSOs or no changes.
        msoOverridesManager.save(msoHistoryList);

        return docChangeXML;
    }

    /**
     * Writes the given document to the given file, with a doctype referring to CHANGE.DTD.
     *
     * @param document
     * @param xmlFile
     */
    protected void saveXMLDocument(final Document document, final File xmlFile) {
        OutputStream outStream = null;
        try {
            Transformer transformer = tfactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Makes the output start with a DOCTYPE naming the root element with system id
            // CHANGE.DTD.
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, CHANGE_DTD_FILE_NAME);
            // UTF-8 stays the encoding unless the document reports its own; a document from
            // newDocument() normally reports none.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // This Apache-specific property sets four spaces per indent level; transformers that
            // don't know it ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            final String encoding = document.getXmlEncoding();
            if (null != encoding) {
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            }

            // FileOutputStream creates the file or truncates an existing one before the transform
            // writes it.
            outStream = new FileOutputStream(xmlFile);
            transformer.transform(new DOMSource(document), new StreamResult(outStream));

        } catch (final Exception e) {
            String message = "Failed to write XML document to file: " + xmlFile;
            // The cause is chained here, unlike the message-only wrapping in performOperation.
            throw new RuntimeException(message, e);
        } finally {
            if (null != outStream) {
                try {
                    // A close failure is only logged, so a completed transform is not reported as
                    // failed.
                    outStream.close();
                } catch (final Exception ex) {
                    String message = "Failed to close the output stream for the file: " + xmlFile;
                    logger.warn(message, ex);
                    // Nothing we can do at this point, except log the exception.
                }
            }
        }
    }

    /**
     * Creates a Dom Document that represents an empty Change XML with an MSOGROUP root element.
     *
     * @return
     */
    protected Document createChangeXML() {

        Document docChangeXML = null;
        DocumentBuilder documentBuilder = null;
        try {
            // The builder comes from XmlUtil's pool and is handed back in the finally block
            // whether or not creation succeeds.
            documentBuilder = XmlUtil.borrowDocumentBuilder();
            docChangeXML = documentBuilder.newDocument();
            // processTitle appends each MSO element to this root.
            Element rootElement = docChangeXML.createElement("MSOGROUP");
            docChangeXML.appendChild(rootElement);
        } catch (final Exception e) {
            String message = "Exception creating ChangeXML document.";
            logger.error(message, e);
            throw new RuntimeException(message, e);
        } finally {
            XmlUtil.returnDocumentBuilder(documentBuilder);
        }

        return docChangeXML;
    }

    /**
     * Returns the specification based on the specification name passed as a parameter.
     *
     * @param specificationName
     * @return
     */
    protected Specification getSpecification(final String specificationName) {

        final ServiceRegistry registry = ServiceRegistry.getDefault();
        // The specification manager is found through the ServiceRegistry, not JNDI. An unknown
        // name makes the lookup return null, which is turned into an exception naming the
        // specification.
        final ISpecificationManager manager = (ISpecificationManager) registry.lookup(ISpecificationManager.class);
        Specification specification = manager.getSpecificationByName(specificationName);
        if (null == specification) {
            String message = "The specification[" + specificationName + "] does not exist.";
            throw new RuntimeException(message);
        }

        return specification;
    }

    /**
     * Like the other generateNack helpers, this one logs its text and throws a RuntimeException
     * instead of returning a message; its message parameter is not read.
     */
    protected WorkflowMessage generateNackMessageIllegalChangeXMLFilePath(final WorkflowMessage message,
            final String changeXMLFilePath) {
        String errMsg = "Illegal changeXMLFilePath : " + changeXMLFilePath;
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageParentDirMissing(final WorkflowMessage message,
            final String changeXMLFilePath, final String parentDir) {
        String errMsg = "Cannot generate " + changeXMLFilePath + " because parent directory " + parentDir
                + " does not exist.";
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageFileNotEndingWithXML(final WorkflowMessage message,
            final String changeXMLFilePath) {
        String errMsg = "Illegal changeXMLFilePath : " + changeXMLFilePath
                + ". changeXMLFilePath should end with .xml or .XML";
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageNonMediaPathSite(final WorkflowMessage message,
            final DistributionSite distSite) {

        String errMsg = "CHANGE.XML can only be generated for a MediaPath Site.";
        errMsg += " Distribution Site : " + distSite + " is not a MediaPath Distribution site.";
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageSiteNotFound(final WorkflowMessage message, final long siteTitleId) {
        String errMsg = "No Distribution Site found for siteTitleId : " + siteTitleId;
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageInvalidDistSiteTitle(final WorkflowMessage message,
            final long siteTitleId) {
        String errMsg = "No DIstribution Site Title could be found for siteTitleId : " + siteTitleId;
        logger.error(errMsg);
        throw new RuntimeException(errMsg);

    }

    /**
     * Given an XML document this method will return the document as a String.
     * @param document
     * @param tFactory
     * @return
     */
    protected String getXMLDocumentAsString(final Document document, final TransformerFactory tFactory) {
        // Returns null on any failure; the exception is only logged at warn level.
        String xml = null;

        try {

            // Uses the caller's factory and sets no DOCTYPE or default encoding, so this output
            // differs from what saveXMLDocument writes.
            final Transformer transformer = tFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            final String encoding = document.getXmlEncoding();
            if (null != encoding) {
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            }

            StringWriter sw = new StringWriter();
            Result result = new StreamResult(sw);
            Source source = new DOMSource(document);
            transformer.transform(source, result);
            sw.close();

            xml = sw.toString();
        } catch (final Exception e) {
            logger.warn("Exception occurred getting XML Document as String : " + e, e);
        }

        return xml;
    }

    /**
     * Copies over the Change.DTD that is part of the jar to the same directory as the Change.XML
     *
     * @param changeXMLFile
     */
    void copyOverChangeDTD(final File changeXMLFile) throws IOException {
        // The DTD goes into the parent of the resolved file, which is the same folder the XML was
        // written to.
        File destChangeDTDFile = new File(changeXMLFile.getParentFile(), CHANGE_DTD_FILE_NAME);
        // A name without a leading slash resolves relative to this class's package on the
        // classpath.
        InputStream in = this.getClass().getResourceAsStream(CHANGE_DTD_FILE_NAME);
        OutputStream out = null;
        try {
            out = new FileOutputStream(destChangeDTDFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // The nested finally closes out even when closing in throws.
            try {
                if (null != in) {
                    in.close();
                }
            } finally {
                if (null != out) {
                    out.close();
                }
            }
        }
    }

    protected ITitleManager getTitleManager() {
        ITitleManager service = null;
        try {
            // doLookup creates its own context; a NamingException is rethrown without its cause.
            service = (ITitleManager) InitialContext.doLookup(TITLE_MANAGER_SERVICE);
        } catch (NamingException e) {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
        return service;
    }

    protected ISiteManager getSiteManager() throws NamingException {
        // A new InitialContext is made on each call, and a NamingException propagates to the
        // caller.
        final InitialContext ic = new InitialContext();
        return (ISiteManager) ic.lookup("cms/SiteManager/local");
    }

    protected IMSOOverridesManager getMSOOverridesManager() throws NamingException {
        final InitialContext ic = new InitialContext();
        // As with the site manager, the lookup happens on every call and NamingException
        // propagates.
        return (IMSOOverridesManager) ic.lookup(MSOOVERRIDES_MANAGER_SERVICE);
    }
}
