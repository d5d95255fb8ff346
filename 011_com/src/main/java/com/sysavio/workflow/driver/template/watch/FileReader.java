/*
 * Reads one file into a WorkflowTemplate by streaming it through WFSJpdlXmlReader. It turns every
 * failure into an unchecked TemplateReaderException and closes the stream on every path.
 */
package com.sysavio.workflow.driver.template.watch;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.driver.template.ITemplateReader;
import com.sysavio.workflow.driver.template.TemplateReaderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileReader
   implements ITemplateReader
{
   private File file;

   public FileReader( File file )
   {
      if ( file == null )
         throw new NullPointerException();
      this.file = file;
   }

   public WorkflowTemplate read()
   {
      WorkflowTemplate template = null;
      FileInputStream in = null;
      try
      {
         // The input stream is closed once reading finishes.
         in = new FileInputStream(file);
         template = (WorkflowTemplate)
                       new WFSJpdlXmlReader(in).readProcessDefinition();
      } catch ( TemplateReaderException e ) {
         // Rethrown unchanged so the reader's collected problems are not wrapped in a second
         // exception.
         throw e;
      } catch ( FileNotFoundException e ) {
         throw new TemplateReaderException("Template file does not exist", e);
      } catch ( Exception e ) {
         // Any other failure is wrapped with the file's path, including a ClassCastException when
         // the parsed definition is not a WorkflowTemplate.
         throw new TemplateReaderException("Failed to read template " + file.getAbsolutePath(), e);
      } finally {
         if ( in != null )
         {
            try
            {
               // A close failure is swallowed so it cannot replace the result or an exception
               // already on its way out.
               in.close();
            } catch ( IOException e ) {
               // nothing more to do with the stream
            }
         }
      }
      return template;
   }
}
