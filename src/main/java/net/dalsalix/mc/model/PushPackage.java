package net.dalsalix.mc.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A record the trust service pushes to a lock through the mobile (JSON); the "pushPackageE" store
 * keeps them per lock as a List.
 */
public class PushPackage {

    private byte[] record;

    public byte[] getRecord() {
        return record;
    }

    public static class List extends ArrayList<PushPackage> {

        public List() {
        }

        public List(Collection<PushPackage> packages) {
            super(packages);
        }
    }
}
