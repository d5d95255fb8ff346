/*
 * Swaps the trailing asset-id segments of the Offer and the Title in an ADI3 metadata file, as a
 * workflow action. execute checks the file path and the inherited switch condition, then parses
 * the document. Only when the root is ADI3 does it call switchCL3AssetId and write the document
 * back to the same path. Every XPath lookup goes through getNodeListwithCL30Namespace, which binds
 * the core and offer prefixes that the paths use.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SwitchAssetIdforCL30 extends HandleCustomizedLogicOnMD {

  private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(SwitchAssetIdforCL30.class));
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Compared exactly against getNodeName, which returns the qualified name, so only an unprefixed
   * ADI3 root qualifies.
   */
  private static final String SPEC_CL30 = "ADI3";

  @Override
  public void execute(ExecutionContext ctx) throws Exception {
    LOGGER.info("Start to switch package and title asset id for CL3.0-I01");
    // metadataFileUrl is an inherited field naming the process variable that holds the path; when
    // isFile reports false the action returns without touching anything.
    String metadataFileUrlVal = (String) ctx.getVariable(metadataFileUrl);
    if (!RemoteContentNASFileUtil.isFile(metadataFileUrlVal)) {
      return;
    }

    try {
      // isSwitchAssetId comes from the parent class; when it is false the file is neither parsed
      // nor rewritten.
      if (!isSwitchAssetId(ctx))
        return;
      Document doc = getDocument(new java.io.File(metadataFileUrlVal));

      String rootElementNode = doc.getDocumentElement().getNodeName();
      if (rootElementNode != null && rootElementNode.equals(SPEC_CL30)) {
        switchCL3AssetId(doc);
        // Saving only in this branch leaves files with any other root unwritten.
        saveChangesToFile(doc, metadataFileUrlVal);
      }
    } catch (Exception e) {
      // Logged and rethrown so the workflow still sees the failure.
      LOGGER.error("Failed to switch CL30 asset id. " + e);
      throw e;
    }

  }

  /**
   * Example: Offer uriId a/pkg/111 and Title uriId a/ttl/222 become a/pkg/222 and a/ttl/111. The
   * Offer AlternateId then ends in /222, while the Title AlternateId and the ContentGroup TitleRef
   * end in /111, each keeping its own prefix.
   */
  protected void switchCL3AssetId(Document doc) throws XPathException {
    String xpathPackage = "/*[local-name()='ADI3']/*[local-name()='Offer']/@uriId";
    String xpathPackageAlternateId = "/*[local-name()='ADI3']/*[local-name()='Offer']/core:AlternateId/text()";
    String xpathTitle = "/*[local-name()='ADI3']/*[local-name()='Title']/@uriId";
    String xpathTitleAlternateId = "/*[local-name()='ADI3']/*[local-name()='Title']/core:AlternateId/text()";
    String xpathContentGroupTitleRef = "/*[local-name()='ADI3']/*[local-name()='ContentGroup']/offer:TitleRef/@uriId";

    // With XPathConstants.NODE each lookup yields the first match or null, so a missing Offer or
    // Title uriId fails at getNodeValue with a NullPointerException.
    Node titleIdAttr = (Node) getNodeListwithCL30Namespace(doc, xpathTitle, XPathConstants.NODE);
    Node packageIdAttr = (Node) getNodeListwithCL30Namespace(doc, xpathPackage, XPathConstants.NODE);
    String packageAssetIdLong = packageIdAttr.getNodeValue();
    String titleAssetIdLong = titleIdAttr.getNodeValue();
    LOGGER.debug("packageAssetIdLong = " + packageAssetIdLong + ", titleAssetIdLong = " + titleAssetIdLong);

    // The extracted segment keeps its leading slash (a/pkg/111 gives /111), so appending it to the
    // prefix before the last slash rebuilds the value. A value with no slash makes lastIndexOf
    // return -1 and substring throw.
    String singlePackageAssetId = packageAssetIdLong.substring(packageAssetIdLong.lastIndexOf('/'), packageAssetIdLong.length());
    String singleTitleAssetId = titleAssetIdLong.substring(titleAssetIdLong.lastIndexOf('/'), titleAssetIdLong.length());
    // Both ids were read into strings before either attribute changes, which lets the two values
    // be exchanged directly.
    packageIdAttr.setNodeValue(packageAssetIdLong.substring(0, packageAssetIdLong.lastIndexOf('/')) + singleTitleAssetId);
    titleIdAttr.setNodeValue(titleAssetIdLong.substring(0, titleAssetIdLong.lastIndexOf('/')) + singlePackageAssetId);

    setNodeValue(doc, xpathPackageAlternateId, singleTitleAssetId);
    setNodeValue(doc, xpathTitleAlternateId, singlePackageAssetId);
    setNodeValue(doc, xpathContentGroupTitleRef, singlePackageAssetId);
  }

  private void setNodeValue(Document doc, String xpath, String newSingleAssetId) throws XPathException {
    Node node = (Node) getNodeListwithCL30Namespace(doc, xpath, XPathConstants.NODE);
    // Absent optional elements are skipped rather than created.
    if (node != null) {
      String oldValue = node.getNodeValue();
      LOGGER.info("oldValue:" + oldValue);
      String newValue = oldValue.substring(0, oldValue.lastIndexOf('/')) + newSingleAssetId;
      node.setNodeValue(newValue);
    }
  }

  /**
   * Builds a new XPath on every call. The root steps use local-name(), so only the core and offer
   * prefixes need binding; any other prefix resolves to the empty namespace. returnType sets the
   * result type, e.g. NODE gives a Node or null.
   */
  protected Object getNodeListwithCL30Namespace(Document doc, String xpath, QName returnType) throws XPathException {
    XPath xpathObj = XPathFactory.newInstance().newXPath();
    xpathObj.setNamespaceContext(new NamespaceContext() {
      @Override
      public String getNamespaceURI(String prefix) {
        if (prefix == null)
          return "";
        else if (prefix.equals("core"))
          return "http://www.cablelabs.com/namespaces/metadata/xsd/core/1";
        else if (prefix.equals("offer"))
          return "http://www.cablelabs.com/namespaces/metadata/xsd/offer/1";
        else
          return "";
      }

      @Override
      public String getPrefix(String namespaceURI) {
        return null;
      }

      @Override
      public Iterator getPrefixes(String namespaceURI) {
        return null;
      }

    });
    Object obj = xpathObj.evaluate(xpath, doc, returnType);
    return obj;
  }

}
