/*
 * Answers a workflow request by building a CHANGE.XML file for one distribution site title. It
 * checks the target path, loads the site title and its MSOs, and runs the MSO override rules on
 * the title once per MSO. Each MSO's converted title XML goes under an MSOGROUP root, and one
 * override history record is saved per reported change. The file is written with a DOCTYPE naming
 * CHANGE.DTD, and the DTD is then copied beside it so that reference resolves. Every failure
 * throws a RuntimeException, and only a run with no exception returns the response marked ack.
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
import com.sysavio.neptune.util.InjectionUtil;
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

public class GenerateChangeXMLMessageDispatcher extends AbstractMessageHandler
{
    /**
     * Lookup name of the rule execution handler that processTitle uses to run the MSO override
     * rules.
     */
    private static final String CMS_EVENT_HANDLER_LOCAL = "cms/EventHandler/local";
	private Logger logger = Logger.getLogger(GenerateChangeXMLMessageDispatcher.class);
	/**
	 * One name serves three uses: the DOCTYPE system id written into the XML, the classpath
	 * resource read by copyOverChangeDTD, and the file name it writes, so all three stay in step.
	 */
	private static final String CHANGE_DTD_FILE_NAME = "CHANGE.DTD";
	
	private static final String MSO_MANAGER_SERVICE = "cms/MSOManager/local";
    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    private static final String MSOOVERRIDES_MANAGER_SERVICE  = "cms/MSOOverridesManager/local";
	
    /**
     * Shared by all instances, but saveXMLDocument creates a new Transformer from it on each call
     * rather than reusing one.
     */
    private static TransformerFactory tfactory = XmlUtil.createTransformerFactory(GenerateChangeXMLMessageDispatcher.class.getClassLoader());
    
    /**
     * Gives each thread its own SearchSchemaHelper, created lazily on the first get(), so
     * concurrent dispatches never share one helper when correcting asset paths.
     */
    private static final ThreadLocal<SearchSchemaHelper> xsdSchemaHelper =
            new ThreadLocal<SearchSchemaHelper>()
            {
                protected SearchSchemaHelper initialValue()
                {
                    return new SearchSchemaHelper();
                };
            };	
	
	public GenerateChangeXMLMessageDispatcher() {
		super();
		// Hands this class's logger to the base handler.
		this.setLogger(logger);
	}
	
	
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage,WorkflowMessage responseMessage) throws Exception {
    	validateRequired(requestMessage, "SiteTitleID", "ChangeXMLFilePath" );
    	
    	Long siteTitleId         = Util.getLongValue(requestMessage, "SiteTitleID");
    	String changeXMLFilePath = Util.getStringValueTrimmed(requestMessage, "ChangeXMLFilePath");
        	
    	logger.info("Generating CHANGE.XML for: ");
    	logger.info("siteTitleId : " + siteTitleId);
    	logger.info("changeXMLFilePath : " + changeXMLFilePath);
    	
    	try
    	{
    		// The generateNack helpers throw rather than return. Their RuntimeException is caught
    		// by the outer catch below and rethrown with the "Failed to generate CHANGE.XML"
    		// prefix, so these returns never complete.
    		if(changeXMLFilePath == null || changeXMLFilePath.isEmpty() )
    		{
    			return generateNackMessageIllegalChangeXMLFilePath( requestMessage, changeXMLFilePath );
    		}
    		File changeXMLFile = new File( changeXMLFilePath );
    		// A path that does not exist must end in "xml" or "XML", and its parent directory must
    		// exist. For example, /tmp/out.xml passes if /tmp exists, while /tmp/out.Xml goes to
    		// the not-ending-with-XML error. An existing file is overwritten later.
    		boolean flag = changeXMLFile.exists();
    		if( !flag )
    		{
    			if( changeXMLFilePath.endsWith("xml") || changeXMLFilePath.endsWith("XML") )
    			{
    				// getAbsoluteFile comes first so that a bare name such as "CHANGE.xml" still
    				// yields a parent, the working directory, instead of a null parent.
    				File parentDir = changeXMLFile.getAbsoluteFile().getParentFile();
    				if( !parentDir.exists() )
    				{
    					return generateNackMessageParentDirMissing( requestMessage, changeXMLFilePath, parentDir.getAbsolutePath() );
    				}
    			}
    			else
    			{
    				return generateNackMessageFileNotEndingWithXML( requestMessage, changeXMLFilePath );
    			}
    		}
    		else
    		{
    			// an existing directory gets the default file name inside it
    			if( changeXMLFile.isDirectory() )
    			{
    				changeXMLFile = new File( changeXMLFile, "CHANGE.XML" );
    			}
    		}    		
    		ISiteManager siteManager = getSiteManager();
    		DistributionSiteTitle siteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
    		if( siteTitle == null )
    		{
    			return generateNackMessageSiteNotFound( requestMessage, siteTitleId );
    		}
    		// A site title with no DistributionSite is rejected, and because null is passed the
    		// message prints "null" for the site.
    		if( siteTitle.getDistributionSite() == null )
    		{
    			return generateNackMessageNonMediaPathSite( requestMessage, null );
    		}  		
    		
    		
    		IMSOManager msoManager = InjectionUtil.injectInstance(MSO_MANAGER_SERVICE, IMSOManager.class);
    		// The MSO list may be null; msoCount is used only in the debug timings, and
    		// processTitle treats null as an empty list.
    		List<MSO> msos = msoManager.getMSOsForSiteTitle(siteTitleId);
    		int msoCount = 0;
    		if (msos != null) {
    			msoCount=msos.size();
    		}
    		long d1 = System.currentTimeMillis();
    		Document docChangeXml = processTitle( siteTitle, msos);
    		long d2 = System.currentTimeMillis();
    		logger.debug("Time to processTitle - time:" + (d2-d1) + "  msos="+msoCount);
    		// The XML is saved before the DTD is copied, and the copy goes to the final file's
    		// parent. When a directory was given, both files therefore land inside it.
    		saveXMLDocument( docChangeXml, changeXMLFile );
    		long d3 = System.currentTimeMillis();
    		logger.debug("Time to save xml - time:" + (d3-d2) + "  msos="+msoCount);	
    		// A DTD copy failure is wrapped here and then wrapped again by the outer catch. The
    		// message becomes "Failed to generate CHANGE.XML, error: Failed to copy over
    		// CHANGE.DTD error: ...", and CHANGE.XML has already been written.
    		try
    		{
    			copyOverChangeDTD( changeXMLFile );
        		long d4 = System.currentTimeMillis();
        		logger.debug("Time to copyChangeDTD - time:" + (d4-d3) + "  msos="+msoCount);
    		}
    		catch( Exception ex )
			{
    			logger.error("Exception while copying over CHANGE.DTD", ex);
				String errMsg = "Failed to copy over CHANGE.DTD error: " + ex.getMessage() ;
				throw new RuntimeException(errMsg);
			}
    	}
    	catch( Exception ex )
		{
    		
			// The original exception is only logged; the rethrown RuntimeException carries its
			// message but not the cause.
			logger.error("Exception while generating CHANGE.XML: ", ex);
			String errMsg = "Failed to generate CHANGE.XML, error: " + ex.getMessage() ;
			throw new RuntimeException(errMsg);
		}
    	responseMessage.setType( WorkflowMessage.MessageType.ack );
		return responseMessage;
	}
	
	
    /**
     * Builds the MSOGROUP document in one pass over the MSOs. For each MSO it runs the override
     * rules on the title and converts the rules' updated title asset to XML in the site's metadata
     * format. It wraps that XML in an MSO element named after the MSO and collects one history
     * record per normalization change. Records are saved only once, after the loop, so an
     * exception part-way saves none of them. With no MSOs, an empty list is saved and an empty
     * MSOGROUP is returned.
     */
    private Document processTitle( DistributionSiteTitle siteTitle, List<MSO> msos ) throws NamingException, TranslationException
    {
		IRuleExecutionHandler ruleExec = InjectionUtil.injectInstance(CMS_EVENT_HANDLER_LOCAL, IRuleExecutionHandler.class);
    	List <MSOOverrideHistory> msoOverrideHistories = new ArrayList<MSOOverrideHistory>();
        Document docChangeXML = createChangeXML();
		// Resolved from the site's metadata format name, and getSpecification throws if no
		// specification has that name.
		Specification specification = getSpecification(siteTitle.getDistributionSite().getMetadataFormat());
		ISpecHandler specHandler = specification.getSpecHandler();
        
        ITitleManager titleManager = getTitleManager();
        // The title is loaded afresh through the title manager using the id on the site title.
        Title title = titleManager.get(siteTitle.getTitle().getId());
        // One timestamp is shared by every history record of this run, so all the records of one
        // generation carry the same applied time.
        Date timeApplied = new Date();
            for( MSO mso : msos == null ? new ArrayList<MSO>() : msos )
            {
            	long d1 = System.currentTimeMillis();
            	RuleResults msoOverridesRuleResult = ruleExec.runMsoOverrideRuler( title, mso.getId() );
            	long d2 = System.currentTimeMillis();
        		logger.debug("Time to runMsoOverrideRuler - time:" + (d2-d1) + "  mso="+mso.getId());
        		
                List<NormalizationActionChange> changes = msoOverridesRuleResult.getChanges();
                Title updatedTitle = msoOverridesRuleResult.getTitle();
                Document titleDoc = specHandler.convertAssetToXMLDocument(updatedTitle.getAsset());
                long d3 = System.currentTimeMillis();
        		logger.debug("Time to convertAssetToXMLDocument - time:" + (d3-d2) );
                
                Element em = docChangeXML.createElement("MSO");
                // importNode with deep=true copies the whole title tree into the change document,
                // because DOM will not append a node owned by another Document.
                Node titleDocNode  = docChangeXML.importNode(titleDoc.getDocumentElement(), true);
                long d4 = System.currentTimeMillis();
        		logger.debug("Time to importNode - time:" + (d4-d3) );
                em.setAttribute("Name", mso.getMsoName() );
                em.appendChild(titleDocNode);
                
                docChangeXML.getDocumentElement().appendChild(em);
                long d5 = System.currentTimeMillis();
        		logger.debug("Time to append child node - time:" + (d5-d4) );
                if (changes != null) { 
                	logger.debug("normalization action Changes: " + changes.size() );
                }
                // A null change list is treated as empty, so an MSO with no changes still gets its
                // MSO element but adds no history.
                for( NormalizationActionChange change : changes == null
                        ? new ArrayList<NormalizationActionChange>() : changes )
                {
                	logger.debug("Time before asset path correction:" + System.currentTimeMillis());
                	String assetPath = null;
                	// For custom-field xpaths the path is "ECMFSpec/", then the corrected section
                	// path, then the raw xpath; other xpaths go through prepareSelectXpath. Both
                	// branches use this thread's helper.
                	if (SearchSchemaHelper.isCustomField(change.getXpath())) {
                		assetPath = "ECMFSpec/" + xsdSchemaHelper.get().getCorrectedAssetPath(change.getSectionType(), false) + change.getXpath();
	                } else {
	                    assetPath = xsdSchemaHelper.get().prepareSelectXpath( change.getSectionType(), change.getXpath(), false);
	                }
                	logger.debug("Time after asset path correction:" + System.currentTimeMillis());
                    // Each record holds the title and MSO ids, the corrected asset path, the from
                    // and to values, the shared time, the site title's distributed version, the
                    // MSO name and the action display key.
                    MSOOverrideHistory msoOverrideHistory = new MSOOverrideHistory(title.getId(),
                    										mso.getId(),
                    										assetPath,
                    										change.getFrom(),
                    										change.getTo(),
                    										timeApplied,
                    										siteTitle.getDistributedVersion(),
                    										mso.getMsoName(),
                                                            change.getActionDisplayNameKey() );
                    
                    msoOverrideHistories.add( msoOverrideHistory );
                	logger.debug("Time after adding msoOverrideHistory:" + System.currentTimeMillis());
                }
                long d6 = System.currentTimeMillis();
        		logger.debug("Time to log mso changes - time:" + (d6-d5) );
            }
        getMSOOverridesManager().save( msoOverrideHistories );
        return docChangeXML;
    }
	
    /**
     * Writes the document indented by 4 spaces, using the Xalan indent-amount key, with a DOCTYPE
     * SYSTEM of CHANGE.DTD. It uses UTF-8 unless the document declares an encoding, which a
     * document built in memory by newDocument does not.
     */
    protected void saveXMLDocument(Document document, File xmlFile)
    {
        OutputStream os = null;
        try
        {

            Transformer transformer = tfactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, CHANGE_DTD_FILE_NAME);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            String encoding = document.getXmlEncoding();
            if (encoding != null)
            {
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            }
            // Opening the stream creates or truncates the file. Write failures are rethrown with
            // the file name and cause, while a failure to close is only logged as a warning.
            os = new FileOutputStream(xmlFile);
            transformer.transform(new DOMSource(document), new StreamResult(os));
        }
        catch (Exception e)
        {
            String msg = "Failed to write XML document to file: " + xmlFile;
            throw new RuntimeException(msg, e);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                    
                }
                catch (Exception e)
                {
                    String msg = "Failed to close the output stream for the file: " + xmlFile;
                    logger.warn(msg, e);
                }
            }
        }
    }
	/**
	 * Returns a new empty document whose only child is the MSOGROUP root that processTitle appends
	 * MSO elements to; any failure is logged and rethrown.
	 */
	protected Document createChangeXML()
    {
        DocumentBuilder doc_builder = null;
        Document docChangeXML = null;
        try
        {
            doc_builder = XmlUtil.borrowDocumentBuilder();
            docChangeXML = doc_builder.newDocument();
            Element rootElem = docChangeXML.createElement("MSOGROUP");
            docChangeXML.appendChild(rootElem);
        }
        catch (Exception e)
        {
            String msg = "Exception creating ChangeXML document.";
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        return docChangeXML;
    }
	
    /**
     * Looks up the specification manager in the default service registry and throws when the named
     * specification is missing, so callers never receive null.
     */
    protected Specification getSpecification(String metadataFormatName)
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
        Specification specification = specManager.getSpecificationByName(metadataFormatName);
        if(specification == null)
        {        	
            String err = "The specification[" + metadataFormatName + "] does not exist.";
            throw new RuntimeException(err);
        }
        return specification;
    }
    /**
     * Like each generateNack helper here, it logs the message and throws a RuntimeException;
     * despite the WorkflowMessage return type, none returns a value.
     */
    protected WorkflowMessage generateNackMessageIllegalChangeXMLFilePath( WorkflowMessage requestMessage, String changeXMLFilePath )
    {
    	String errMsg = "Illegal changeXMLFilePath : " + changeXMLFilePath;
    	logger.error(errMsg);
    	
		throw new RuntimeException(errMsg);
    }  
    protected WorkflowMessage generateNackMessageParentDirMissing( WorkflowMessage requestMessage, String changeXMLFilePath, String parentDirName )
    {
    	String errMsg = "Cannot generate " + changeXMLFilePath + " because parent directory " + parentDirName + " does not exist.";
    	logger.error(errMsg);
		throw new RuntimeException(errMsg);
    }
    protected WorkflowMessage generateNackMessageFileNotEndingWithXML( WorkflowMessage requestMessage, String changeXMLFilePath )
    {
    	String errMsg = "Illegal changeXMLFilePath : " + changeXMLFilePath + ". changeXMLFilePath should end with .xml or .XML";
    	logger.error(errMsg);
		throw new RuntimeException(errMsg);
    }
    protected WorkflowMessage generateNackMessageNonMediaPathSite( WorkflowMessage requestMessage, DistributionSite distSite )
    {
    	String errMsg = "CHANGE.XML can only be generated for a MediaPath Site.";
    	errMsg += " Distribution Site : " + distSite + " is not a MediaPath Distribution site.";
    	logger.error(errMsg);
		throw new RuntimeException(errMsg);
    }  
    protected WorkflowMessage generateNackMessageSiteNotFound( WorkflowMessage requestMessage, long siteTitleId )
    {
    	String errMsg = "No Distribution Site found for siteTitleId : " + siteTitleId;
    	logger.error(errMsg);
    	throw new RuntimeException(errMsg);
    }
    protected WorkflowMessage generateNackMessageInvalidDistSiteTitle( WorkflowMessage requestMessage, long siteTitleId )
    {
    	String errMsg = "No DIstribution Site Title could be found for siteTitleId : " + siteTitleId;
    	logger.error(errMsg);
    	throw new RuntimeException(errMsg);
    }
    
    /**
     * Serializes with the same indentation as saveXMLDocument but with no DOCTYPE, using the
     * factory passed in. On failure it logs a warning and returns null.
     */
    protected String getXMLDocumentAsString( Document document, TransformerFactory tFactory )
    {
    	String changeXMLString = null;
    	try
    	{
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            String encoding = document.getXmlEncoding();
            if (encoding != null)
            {
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            }
            StringWriter writer = new StringWriter();  
            Result result = new StreamResult(writer);  
            Source domSource = new DOMSource(document);  
            transformer.transform(domSource, result);
            writer.close();
            changeXMLString = writer.toString();
    	}
    	catch( Exception ex )
    	{
    		logger.warn("Exception occurred getting XML Document as String : " + ex, ex );
    	}
    	return changeXMLString;
    }
    
	
    // copies the bundled DTD next to the generated file
    void copyOverChangeDTD( File changeXMLFile ) throws IOException
    {
    	// The resource name is relative, so Class.getResourceAsStream looks for it in this class's
    	// package on the classpath; the copy goes into the XML file's directory.
    	File destChangeDTDFile = new File( changeXMLFile.getParentFile(), CHANGE_DTD_FILE_NAME );
    	InputStream in = getClass().getResourceAsStream(CHANGE_DTD_FILE_NAME);
    	OutputStream out = null;
    	try
    	{
    		out = new FileOutputStream( destChangeDTDFile );
    		
    		byte[] buf = new byte[1024];
    		int len;
    		// Copies the stream in 1024-byte chunks until read returns -1.
    		while ((len = in.read(buf)) > 0){
    			out.write(buf, 0, len);
    		}
    	}
    	finally
    	{
    		// The nested finally closes the output stream even when closing the input stream
    		// throws.
    		try
    		{
    			if (null != in)
    			{
    				in.close();
    			}
    		}
    		finally
    		{
    			if (null != out)
    			{
    				out.close();
    			}
    		}
    	}
    }
    
    /**
     * A lookup failure is rethrown with the service name in the message, without the original
     * cause.
     */
    protected ITitleManager getTitleManager()
    {
        ITitleManager service = null;
        try
        {
        	service = InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE);
        }
        catch (RuntimeException ex)
        {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
        return service;
    } 
    
    protected ISiteManager getSiteManager() throws NamingException
    {
        return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }
    
    protected IMSOOverridesManager getMSOOverridesManager() throws NamingException
    {
    	return InjectionUtil.injectInstance(MSOOVERRIDES_MANAGER_SERVICE, IMSOOverridesManager.class);
    }
    
    
}
