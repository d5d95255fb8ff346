/*
 * Serializes a DOM Document as XML, either to a local file through a UTF-8 writer or into a string
 * passed to RemoteContentNASFileUtil.writeFile. Both paths build the same transformer from
 * DOMUtils.createTransformer(), which indents by four and declares UTF-8, then copy the document's
 * DOCTYPE ids onto it, run the transform and call postHandle with the path. Any exception,
 * including the unchecked DomOperationException, is wrapped in FileWriterException.
 */
package com.ericsson.cms.prepack.common.util.filewriter;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * The Class XmlDomWriter.
 */
public class XmlDomWriter extends ObjectToFileWriter<Document>{

    @Override
    public void writeToFile(final Document document, final String filePath) throws FileWriterException{
        try(BufferedWriter xmlWriter =
                new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));){

            DOMSource source = new DOMSource(document);
            Transformer transformer = createTransformer(document);

            transformer.transform(source, new StreamResult(xmlWriter));
            // postHandle runs inside the try block, before the writer is closed and flushed.
            postHandle(filePath);
        }catch(Exception e){
            throw new FileWriterException(e);
        }
    }
    public void writeToFileUnderContent(final Document document, final String filePath) throws FileWriterException{

        try(ByteArrayOutputStream outputStream = new ByteArrayOutputStream();) {
            DOMSource source = new DOMSource(document);
            Transformer transformer = createTransformer(document);

            transformer.transform(source, new StreamResult(outputStream));
            // The bytes are decoded as UTF-8 to match the encoding that DOMUtils sets on the transformer.
            RemoteContentNASFileUtil.writeFile(filePath, outputStream.toString("UTF-8"));
            // Called only after writeFile returns, with the same path the caller gave.
            postHandle(filePath);
        }catch(Exception e){
            throw new FileWriterException(e);
        }
    }

    /**
     * Post handle.
     *
     * @param filePath
     *        the file path
     * @throws IOException
     *         the IO exception
     */
    protected void postHandle(final String filePath) throws IOException{

    }

    /**
     * Copies the source document's public and system ids into the output properties; each is set
     * only when the document has a doctype and that id is present, so a doctype with only a system
     * id yields only DOCTYPE_SYSTEM.
     */
    private Transformer createTransformer(final Document document) throws TransformerConfigurationException{
        Transformer transformer = DOMUtils.createTransformer();
        DocumentType doctype = document.getDoctype();
        if((doctype != null) && (doctype.getPublicId() != null)){
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
        }
        if((doctype != null) && (doctype.getSystemId() != null)){
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
        }

        return transformer;
    }
}
