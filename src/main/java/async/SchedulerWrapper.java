/*
 * Hook returning a scheduler that decorates the given one, labelled by a descriptor string.
 */
package async;

import tasks.Scheduler;

public interface SchedulerWrapper
{
    Scheduler wrap(Scheduler scheduler, String descriptor);
}
