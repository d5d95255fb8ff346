/*
 * Wraps a command with the time it was buffered so buffered commands can be ordered by age.
 */
package com.sysavio.workflow.driver.command.buffer;

import com.sysavio.workflow.message.command.CompositeCommand;
import com.sysavio.workflow.message.command.ICommand;

public class DelayedCommand extends CompositeCommand
        implements Comparable<DelayedCommand>
{
   //created timestamp
   private Long timestamp = System.currentTimeMillis();

   public DelayedCommand( ICommand command )
   {
      super(command);
   }

   public Long getTimestamp()
   {
      return timestamp;
   }

   public int compareTo( DelayedCommand other )
   {
      if ( other == null )
         return 1;
      // Reversed order, so newer commands sort first. Example: this at 100 and other at 200 gives
      // a positive result, so this older command sorts after the other one.
      return other.getTimestamp().compareTo(timestamp);
   }
}
