package com.sysavio.workflow.log;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.log.events.LogEventWrapper;
import com.sysavio.workflow.log.loggers.IWorkflowLogger;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Log Drainer is responsible to handle logging of incoming workflow events in this queue.
 * It's logging data in the order of incoming events (FIFO).
 */
public class LogQueueDrainer implements Runnable {
	/**
	 * {@link org.apache.log4j.Logger} for this class.
	 */
	private static final Logger appLogger = Logger.getLogger(LogQueueDrainer.class); 
	
	/**
	 * Actual queue processing events in natural insertion order.
	 */
	private BlockingQueue<WorkflowEvent> queue = new LinkedBlockingQueue<WorkflowEvent>();
	
	/**
	 * Handling log actions for this queue.
	 */
	private List<IWorkflowLogger> loggers;
	
	/**
	 * Flag indicating if we should stop consuming events off the queue.
	 */
	private boolean stop;
	
	/**
	 * Marker offered by stop() so that a drainer blocked in take() wakes up and re-checks the flag.
	 */
	private final LogEventWrapper stopMarker = new LogEventWrapper(new Date(), null);
	
	
	/*
	 * Statistics.
	 */
	private long saved, delay, queueDelay, added;
	/**
	 * The largest queue size seen just after an offer. It is a high-water mark and is never reset.
	 */
	private int max;
	
	/**
	 * The array is wrapped as a list, not copied. A null slot left by a logger that failed to load
	 * would fail on match or execute.
	 */
	public LogQueueDrainer(IWorkflowLogger...loggers) {
		this.loggers = Arrays.asList(loggers);
	}
	/**
	 * @return the queue size.
	 */
	public int getQueueSize() {
		return queue.size();
	}	
	/**
	 * @return Average time spent executing the loggers per event.
	 */
	public long getAverageDelay() {
		if (saved == 0) return 0;
		else return delay / saved;
	}
	/**
	 * @return Average wait duration on the queue.
	 */
	public long getAverageQueueDelay() {
		if (added == 0) return 0;
		else return queueDelay / added;
	}
	
	/**
	 * @return The # of times the queue is offered.
	 */
	public long getAdded() {
		return added;
	}
	
	/**
	 * @return Maximum queue size.
	 */
	public int getMaxQueueSize() {
		return max;
	}
	
	/**
	 * Add the event to the queue
	 * 
	 * @param wfEvent event to add. 
	 */
	public void drainEvent(WorkflowEvent wfEvent) {
		// The event is queued only when at least one logger matches it. Once a match is found, the
		// short-circuit skips match() on the remaining loggers.
		boolean match = false;
		for (IWorkflowLogger logger : loggers)
			match = match || logger.match(wfEvent);
		
		if (match) { 
			// The event is wrapped with its enqueue time so that run() can measure the wait in the
			// queue.
			queue.offer(new LogEventWrapper(new Date(), wfEvent));
			added++;
			int size = queue.size();
			if (size > max) {
				max = size;
			}
		} 
	}

	@Override
	public void run() {
		appLogger.debug("Log queue drainer started");
		// After stop() the loop keeps draining until the queue is empty. stop() queues a marker so
		// that a thread waiting in take() on an empty queue wakes up and ends.
		while (!isStop() || !queue.isEmpty()) {
			try {
				LogEventWrapper logEvent = (LogEventWrapper)queue.take();
				if (logEvent == stopMarker) {
					continue;
				}
				WorkflowEvent event = logEvent.getEvent(); 
	            appLogger.debug("Log event: " + event);
	            // Queue delay is the time from enqueue to dequeue. It is summed here and divided
	            // by "added" in getAverageQueueDelay.
	            queueDelay+= (System.currentTimeMillis() - logEvent.getQueuedDate().getTime());
				executeLoggers(event);
			} catch (InterruptedException e) {
				appLogger.error("Interruped exception caught", e);
				Thread.currentThread().interrupt();
				break;
			}
		}
		appLogger.debug("Log queue drainer stopped");
	}

	private void executeLoggers(WorkflowEvent logEvent) {
		long start = System.currentTimeMillis();
		for (IWorkflowLogger logger : loggers) {
			try {
				appLogger.debug("Executing logger " + logger.getClass().getSimpleName());
				logger.execute(logEvent);
				appLogger.debug("Executed logger " + logger.getClass().getSimpleName());
			} catch (Throwable t) {
				appLogger.error("Throwable caught in executing the logger: " + logger.getClass().getSimpleName() + " for event: " + logEvent, t);
			}
		}
		
		saved++;
		long diff = (System.currentTimeMillis() - start);
		delay += diff;
		
		appLogger.debug("Saved " + logEvent.getClass().getSimpleName() + " event in " + (double)diff / 1000.0 +  " seconds");
	}
	
	/**
	 * Synchronized so that the drainer thread sees the flag set by another thread.
	 */
	public synchronized void stop() {
		stop = true;
		queue.offer(stopMarker);
	}
	
	public synchronized boolean isStop() {
		return stop;
	}
}
