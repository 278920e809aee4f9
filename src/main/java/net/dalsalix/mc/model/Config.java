package net.dalsalix.mc.model;

import java.util.Date;

/**
 * The trust service's configuration (JSON); its clock time syncs the server clock.
 */
public class Config {

    private Date now;

    public Date getNow() {
        return now;
    }
}
