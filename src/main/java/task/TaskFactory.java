/*
 * Builds a task typed by its job data for a given printer identifier.
 */
package task;

public interface TaskFactory {
    <T> BaseTask<T> createTask(String printerId, T jobData);
}
