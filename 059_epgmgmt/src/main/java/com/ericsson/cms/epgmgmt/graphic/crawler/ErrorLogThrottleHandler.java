/*
 * Acts as a dynamic-proxy InvocationHandler around an SLF4J Logger and limits how many error-level
 * calls get through in each period. Calls whose method name starts with "error" bump a shared
 * counter, and once it passes limitedLogCount they are dropped. A single daemon scheduler thread,
 * set up in init, runs this object's run() once per throttlePeriod to reset the counter to zero.
 * All other logger methods pass straight through and return their result.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorLogThrottleHandler implements Runnable, InvocationHandler {

  private static final String TIME_THREAD_NAME = "Error-throttle-handler-timer";

  private Logger logger;

  private AtomicInteger counter = new AtomicInteger();

  /**
   * 5 × 60 × 1000 = 300000 ms, which is five minutes.
   */
  private long throttlePeriod = 5 * 60 * 1000;

  private long limitedLogCount = 100;

  private ScheduledExecutorService executerService;

  private ScheduledFuture<?> future;
  
  private volatile boolean shutdown = false;

  public ErrorLogThrottleHandler() {
    this(LoggerFactory.getLogger(ErrorLogThrottleHandler.class));
  }

  public ErrorLogThrottleHandler(Logger logger) {
    init(logger);
  }

  public void init(Logger logger) {
    this.logger = logger;
    executerService = Executors.newScheduledThreadPool(1, new ThreadFactoryBuilder().setDaemon(true).setNameFormat(TIME_THREAD_NAME).build());
    // The period is read only here, so calling setThrottlePeriod after construction does not
    // change the schedule already running; the first reset happens at once.
    future = executerService.scheduleAtFixedRate(this, 0, throttlePeriod, TimeUnit.MILLISECONDS);
  }

  @Override
  public void run() {
    counter.getAndSet(0);
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    if (method.getName().startsWith("error")) {
      int count = counter.incrementAndGet();
      // With the default limit of 100, calls 1 to 100 are logged, call 100 also adds a single
      // warning, and calls 101 onwards are dropped until the next reset.
      if (count <= limitedLogCount) {
        method.invoke(logger, args);
        if (count == limitedLogCount) {
          logger.warn("Error log over limitation within this period, suppress the rest error log until next period...");
        }
      }
    } else {
      return method.invoke(logger, args);
    }
    return null;
  }

  /**
   * The volatile flag makes repeated calls harmless; cancelling the future and shutting down the
   * executor stops the periodic reset.
   */
  public void shutdown() {
    if (shutdown) {
      return;
    }
    
    shutdown = true;
    
    future.cancel(true);
    executerService.shutdownNow();
  }

  public void setThrottlePeriod(long throttlePeriod) {
    this.throttlePeriod = throttlePeriod;
  }

  public void setLimitedLogCount(long limitedLogCount) {
    this.limitedLogCount = limitedLogCount;
  }
}
