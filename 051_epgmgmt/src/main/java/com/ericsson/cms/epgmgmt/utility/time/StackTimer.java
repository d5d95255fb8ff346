package com.ericsson.cms.epgmgmt.utility.time;

import java.util.Stack;

/**
 * Stack based timer utility
 * <p>
 * The intention of this class is to provide a quick infrastructure for timing
 * operations by the use of a stack of time markers.  The stack allows multiple
 * timers to be set in LIFO order and to still be able to determine the elapsed
 * time.
 * <p>
 * Using a simple instrumented example to demonstrate how this works:<br>
 * <ul>
 * <li>Marker 1 {setup}</li>
 * <li>Marker 2 {outer loop}</li>
 * <li>Marker 3 {iteration processing}</li>
 * <li>Marker 4 {inner loop}</li>
 * <li>individual item processing</li>
 * <li>timeItAndMark {Marker 4}</li>
 * <li>end of inner loop</li>
 * <li>timeItAndMark {Marker 3}</li>
 * <li>timeItAndMark {Marker 2}</li>
 * <li>wrap up processing</li>
 * <li>timeItAndMark {Marker 1}</li>
 * </ul>
 * <p>
 * This class is not meant to be a replacement for full service debug logging
 * but is a quick useful utility for when you need to show timing data.
 */
public class StackTimer {
   /**
    * Each timeIt variant pops one mark, so every mark is consumed once. Nested marks are timed
    * innermost first.
    */
   private Stack<Long> startTimes = new Stack<Long>();
   private static final long MILLISECONDS_PER_SECOND = 1000;

   /**
    * Sets a marker for an operation being timed
    */
   public void mark() {
      startTimes.push(System.currentTimeMillis());
   }

   /**
    * Returns the time taken since the last mark was set
    *
    * @return
    *    number of seconds since the last mark was set
    */
   public long timeIt() {
      // Integer division truncates, so 1999 ms gives 1.
      return (timeItInMillis() / MILLISECONDS_PER_SECOND);
   }

   /**
    * Returns the time taken since the last mark was set and sets a marker
    * ready to time the next operation (resets the timer)
    *
    * @return
    *    number of seconds since the last mark was set
    */
   public long timeItAndMark() {
      // Throws IllegalStateException when no mark is set, via timeItInMillis.
      return (timeItInMillisAndMark() / MILLISECONDS_PER_SECOND);
   }

   /**
    * Returns the time taken since the last mark was set in milliseconds
    *
    * @return
    *    number of milliseconds since the last mark was set
    * @throws
    *    IllegalStateException if no mark has been set
    */
   public long timeItInMillis() {
      if (startTimes.empty()) {
         throw new IllegalStateException("Cannot execute timeIt when the stack is empty.");
      }
      // Popping exposes the next outer mark. A second timeIt without a new mark either times that
      // outer mark or throws.
      long startTime = startTimes.pop();
      // Wall-clock time, so a system clock change can skew the result or make it negative.
      return (System.currentTimeMillis() - startTime);
   }

   /**
    * Returns the time taken since the last mark was set in milliseconds and
    * sets a marker ready to time the next operation (resets the timer)
    *
    * @return
    *    number of milliseconds since the last mark was set
    */
   public long timeItInMillisAndMark() {
      long time = timeItInMillis();
      // The new mark replaces the popped one at the same depth, so outer marks stay untouched.
      mark();
      return time;
   }
}
