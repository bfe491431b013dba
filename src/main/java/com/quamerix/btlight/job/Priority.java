/*
 * Holds integer job priority levels, ordered LOW, MID, HIGH.
 */
package com.quamerix.btlight.job;

/**
 * Priority of job.
 */
public class Priority {
  public static int LOW = 0;
  public static int MID = 500;
  public static int HIGH = 1000;
}
