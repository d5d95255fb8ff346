/*
 * Holds commands in buffers keyed by their message UID until they are run, and exposes each buffer
 * as a JMX MBean. Commands arrive through addCommand. The task handed to the scheduler in start
 * drains every buffer and runs whatever removeCommands returns. A MessageListenEvent from the
 * mediator runs only the single command that matches its token and parameters. start must run
 * before addCommand or receive, since it creates the buffer map; stop flushes and unregisters
 * every buffer before stopping the scheduler.
 */
package com.sysavio.workflow.driver.command.buffer;

import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;
import com.sysavio.workflow.driver.event.MessageListenEvent;
import com.sysavio.workflow.message.command.ICommand;

import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;

public class DelayedCommandService
   implements IDelayedCommandService
{
   //MUID -> command buffer
   private ConcurrentMap<String,CommandBuffer> buffers;

   private static final String NAME = "delayed-command";
   /**
    * The buffer's UID is appended to form each ObjectName, so a UID that ObjectName rejects makes
    * registration fail, and that failure is only logged.
    */
   private static final String MBEAN_NAME = "com.sysavio.watchpoint:type=Buffer,name=";

   private ISchedulerService<Void> scheduler =
      (ISchedulerService) new Scheduler(NAME,1,1);

   private static final Logger logger = Logger.getLogger(DelayedCommandService.class);

   public void addCommand( ICommand command )
   {
      String uid = command.getMessage().getMessageUID().getUID();
      // putIfAbsent returns null only to the caller whose new buffer was stored, so with two
      // concurrent adds for one UID exactly one registers the MBean. The get then returns
      // whichever buffer won, and the other new CommandBuffer is dropped.
      CommandBuffer old = buffers.putIfAbsent(uid,new CommandBuffer(uid));
      CommandBuffer buffer = buffers.get(uid);
      if ( old == null )
      {
         registerMBean(buffer);
      }
      // The command's timestamp is taken here, at the moment it enters the buffer.
      buffer.addCommand(new DelayedCommand(command));

      logger.debug("[" + uid + "] added command for delayed execution");
   }

   public String getServiceName()
   {
      return NAME;
   }

   public void start()
   {
      buffers = new ConcurrentHashMap<String,CommandBuffer>();
      scheduler.start();
      DefaultMediator.getInstance().register(this);
      scheduler.schedule(new Runnable()
      {
         public void run()
         {
            // A failing command is logged and does not stop the rest of this buffer or later
            // buffers; removed commands are not put back after a failure.
            for ( CommandBuffer buffer : buffers.values() )
            {
               Collection<ICommand> commands = buffer.removeCommands();
               for ( ICommand command : commands )
               {
                  try
                  {
                     command.execute();
                  } catch ( Throwable t ) {
                     logger.error("Command execution failed", t);
                  }
               }
            }
         }
      },0,30000);
   }

   public void stop()
   {
      // Each buffer's MBean is removed before the buffer is flushed, and the map is cleared only
      // after every buffer has been handled.
      for ( String uid : buffers.keySet() )
      {
         CommandBuffer buffer = buffers.get(uid);
         unregisterMBean(buffer);
         buffer.flush();
      }
      buffers.clear();
      scheduler.stop();
      DefaultMediator.getInstance().unregister(this);
   }

   public String getColleagueName()
   {
      return NAME;
   }

   public ColleaguePriority getColleaguePriority()
   {
      return ColleaguePriority.LOW;
   }

   public void receive( WorkflowEvent event )
   {
      // Other event types are ignored, and a UID with no buffer means nothing was delayed for that
      // message.
      if ( ! (event instanceof MessageListenEvent) ) return;
      final MessageListenEvent e = MessageListenEvent.class.cast(event);
      String uid = e.getUid();
      logger.info(e.getToken() + ", trying to locate " + uid);
      final CommandBuffer buffer = buffers.get(uid);
      if ( buffer == null )
      {
         return;
      }
      // Matching and execution run as a scheduler task, not in the thread that delivered the
      // event. A null result from removeCommand means no buffered command matched the token and
      // parameters.
      scheduler.schedule(new Callable<Void>()
      {
         public Void call() throws Exception
         {
            ICommand command = buffer.removeCommand(e.getToken(),e.getParameters());
            try
            {
               if ( command != null )
                  command.execute();
            } catch ( Throwable t ) {
               logger.error("Command execution failed", t);
            }
            return null;
         }
      });
   }

   /**
    * A registration failure is logged as a warning and does not stop the command from being
    * buffered.
    */
   private void registerMBean( CommandBuffer buffer )
   {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      String uid = buffer.getUid();
      try
      {
         server.registerMBean(new StandardMBean(buffer,ICommandBuffer.class),
                              new ObjectName(MBEAN_NAME + uid));
      } catch ( Exception e ) {
         logger.warn("Command buffer MBean registration failed for uid " + uid, e);
      }
   }

   private void unregisterMBean( CommandBuffer buffer )
   {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      String uid = buffer.getUid();
      try
      {
         server.unregisterMBean(new ObjectName(MBEAN_NAME + uid));
      } catch ( Exception e ) {
         logger.warn("Command buffer MBean unregistration failed for uid " + uid, e);
      }
   }
}
