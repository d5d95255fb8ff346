/*
 * Reads each created file as a jPDL template through FileReader, so the base class sends the
 * parsed template in its event.
 */
package com.sysavio.workflow.driver.template.watch;

import com.sysavio.workflow.core.WorkflowTemplate;

import java.io.File;

public class FileListener extends AbstractFileListener
{
   protected WorkflowTemplate read( File file )
   {
      return new FileReader(file).read();
   }
}
