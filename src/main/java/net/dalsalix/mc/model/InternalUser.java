package net.dalsalix.mc.model;

import java.util.Date;

/**
 * A user of the trust service as it returns it and as the "userE" store keeps it (JSON): its id,
 * its identifier (formerly "email"), the mobile registered for it and when it signed in.
 */
public class InternalUser {

    private String id;
    private String identifier;
    private String mobileId;
    private Date signInTime;

    public String getId() {
        return id;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setSignInTime(Date signInTime) {
        this.signInTime = signInTime;
    }
}
