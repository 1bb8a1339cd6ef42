/*
 * Abstract Runnable base for tasks, typed by job data, adding no members.
 */
package task;

public abstract class BaseTask<T> implements Runnable {
}
