package core;

import java.util.Date;

/**
 * The local clock.
 */
public interface Clock {

    Date getTime();
}
