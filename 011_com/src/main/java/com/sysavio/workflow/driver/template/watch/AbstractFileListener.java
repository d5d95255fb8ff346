/*
 * Base for watch-folder processes that turn a newly created file into a WorkflowTemplate.
 * fileCreated calls the preCreate hook, then the subclass's read, and announces the outcome
 * asynchronously through the mediator as a COMPILED or COMPILE_ERROR TemplateEvent. Deleted and
 * updated files are only logged. Subclasses supply read and may override preCreate or fileCreated
 * itself.
 */
package com.sysavio.workflow.driver.template.watch;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.driver.template.event.TemplateEvent;
import com.sysavio.workflow.driver.template.event.TemplateEvents;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Common code for file listeners that read workflow template or
 * workflow message files from the filesystem.
 */
public abstract class AbstractFileListener
   implements IProcess
{
   private static final Logger logger = Logger.getLogger(AbstractFileListener.class);

   protected AbstractFileListener()
   {
   }

   /**
    * Reads the new file as a template and sends a compiled or
    * compile-error template event.
    */
   public void fileCreated( FileInfo fileInfo )
   {
      String path = fileInfo.getAbsolutePath();
      File file = new File(path);

      preCreate(file);

      // Stays null when read throws, so a COMPILE_ERROR event then carries the file but no
      // template. An exception from the first sendAsync also lands in the catch, this time with
      // the template set.
      WorkflowTemplate template = null;
      try
      {
         template = read(file);
         logger.debug("Loaded template " + template);
         DefaultMediator.getInstance().sendAsync(new TemplateEvent(file,
                                                                   template,
                                                                   TemplateEvents.COMPILED));
      } catch ( Exception e ) {
         logger.error("Failed to ingest template " + path, e);
         DefaultMediator.getInstance().sendAsync(new TemplateEvent(file,
                                                                   template,
                                                                   TemplateEvents.COMPILE_ERROR));
      }
   }

   public void fileDeleted( FileInfo fileInfo )
   {
      logger.warn("Ignoring file deleted event");
   }

   public void fileUpdated( FileInfo fileInfo )
   {
      logger.warn("Ignoring file updated event");
   }

   protected abstract WorkflowTemplate read( File f );

   /**
    * Runs before reading; the default only logs the path.
    */
   protected void preCreate( File file )
   {
      logger.debug("New file " + file.getAbsolutePath());
   }
}
