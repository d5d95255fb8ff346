/*
 * Turns each created or updated file in a watched folder into a control message. The message asks
 * the command executor to create an instance of the template named Template Watcher. It passes the
 * file's path, plus imported and rejected paths built from it, as payload values. Unlike the base
 * class it never parses the file, so read is not used, and deletions are refused.
 */
package com.sysavio.workflow.driver.template.watch;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.command.ICommandExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to a directory and instantiates a new template
 * everytime a new file is found in the directory.
 */
public class TemplateListener extends AbstractFileListener
{
   public void fileCreated( FileInfo fileInfo )
   {
      File file = new File(fileInfo.getAbsolutePath());
      // The file needs a grandparent directory, because the imported and rejected folders sit
      // beside its parent. Example: /data/in/order.xml gives dir /data/ and name
      // /order-xml-<time>.xml, so imported becomes /data/imported/order-xml-<time>.xml.
      String dir = file.getParentFile().getParentFile() + File.separator;
      // The time has one-second resolution, so two events for the same file within one second
      // yield the same target names.
      String time = new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date());
      String name = File.separator + file.getName().replace(".","-") +
                    "-" + time + ".xml";

      preCreate( file );

      Map<String,Object> parameters = new HashMap<String,Object>();
      parameters.put("filePath",fileInfo.getAbsolutePath());
      parameters.put("path",fileInfo.getAbsolutePath());
      parameters.put("imported",dir + "imported" + name);
      parameters.put("rejected",dir + "rejected" + name);

      WorkflowMessage message = createMessage("Template Watcher",parameters);
      ICommandExecutor executor = 
        ServiceRegistry.getDefault().lookup(ICommandExecutor.class);
      try
      {
         // Any failure, checked or not, reaches the watcher as a RuntimeException.
         executor.execute(message);
      } catch ( Throwable e ) {
         throw new RuntimeException("Message send failed", e);
      }
   }

   private WorkflowMessage createMessage( String templateName, Map<String,Object> variables )
   {
      // Builds a control message carrying a create command whose _template parameter names the
      // template to instantiate. Every variable is stored in the payload in its string form.
      WorkflowMessage message = WorkflowMessageFactory.createControlMessage("120106");
      WPCLCommand command = new WPCLCommand("create");
      command.addParameter("_template",templateName);
      message.setCommand(command);
      WorkflowPayload payload = message.getPayload();
      for ( String name : variables.keySet() )
      {
         String value = variables.get(name).toString();
         payload.putValue(name,value);
      }
      return message;
   }

   /**
    * Deletions are not supported.
    */
   public void fileDeleted( FileInfo fileInfo )
   {
      throw new UnsupportedOperationException();
   }

   public void fileUpdated( FileInfo fileInfo )
   {
      // An update is handled as a new file, so each update sends another create message with a
      // fresh timestamp.
      fileCreated(fileInfo);
   }

   protected WorkflowTemplate read( File f )
   {
      throw new UnsupportedOperationException();
   }
}
