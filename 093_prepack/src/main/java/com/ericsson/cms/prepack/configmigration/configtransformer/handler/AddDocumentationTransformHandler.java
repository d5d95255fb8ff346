/*
 * Puts a documentation comment at the head of an XML document. The loader hands the given file to
 * the DOM loader. The transform reuses the document's first child if it is a comment, or else
 * inserts a new empty comment just before the root element, and then fills it with text read from
 * a classpath resource. With override off, the resource text is appended to the existing comment
 * text instead of replacing it. The writer's postHandle hook rereads the written file and adds a
 * line break after the first comment end marker.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.ericsson.cms.prepack.common.util.filewriter.XmlDomWriter;
import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AddDocumentationTransformHandler extends ObjectToObjectTranformHandlerBase<Document, XMLDomLoader, Document, XmlDomWriter> {
    /**
     * Defaults to true, so the resource text replaces the comment's text unless setOverride(false)
     * is called.
     */
    private boolean isOverride = true;
    /**
     * Resolved as a resource name through this class's class loader, not as a filesystem path.
     */
    private String documentFilePath;
    
    protected XMLDomLoader createFileLoader(final File fromFile) {
        return new XMLDomLoader() {

            @Override
            protected File getFile() {
                return fromFile;
            }

        };
    }

    protected XmlDomWriter createFileWriter() {
        return new XmlDomWriter() {

            @Override
            protected void postHandle(String filePath) throws IOException {
                // No charset is passed, so the file is read and written with the platform default
                // encoding; only the first "-->" gets the extra newline.
                String xmlString = FileUtils.readFileToString(new File(filePath));
                xmlString = xmlString.replaceFirst("-->", "-->\n");
                FileUtils.writeStringToFile(new File(filePath), xmlString);
            }

        };
    }

    @Override
    protected Document tranfromFromObjectToObject(Document domDoc) throws ConfigMigrationException {
        // Only the very first child counts; a doctype or processing instruction there leads to a
        // new comment placed right before the root element, after that node.
        Node documentation = domDoc.getFirstChild();
        if (!(documentation instanceof Comment)) {
            documentation = domDoc.createComment("");
            domDoc.insertBefore(documentation, domDoc.getDocumentElement());
        }

        String newDocumentation = readDocumentationFromFile();
        if (!isOverride()) {
            // Concatenation uses no separator, e.g. existing " old " plus "new" gives " old new".
            newDocumentation = documentation.getTextContent() + newDocumentation;
        }
        documentation.setTextContent(newDocumentation);

        return domDoc;
    }

    private String readDocumentationFromFile() throws ConfigMigrationException {
        InputStream in = null;
        try {
            in = this.getClass().getClassLoader().getResourceAsStream(getDocumentFilePath());
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            throw new ConfigMigrationException("Error reading documentation file: " + getDocumentFilePath(), e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public boolean isOverride() {
        return isOverride;
    }

    public void setOverride(boolean isOverride) {
        this.isOverride = isOverride;
    }

    public String getDocumentFilePath() {
        return documentFilePath;
    }

    public void setDocumentFilePath(String documentFilePath) {
        this.documentFilePath = documentFilePath;
    }

}
