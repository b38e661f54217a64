package com.dratanor.foodchain.manager;

/**
 * The Runnable that the screens hand to their worker threads.
 */
public abstract class MyRunnable implements Runnable {
}
