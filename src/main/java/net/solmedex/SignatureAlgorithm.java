/*
 * Signature algorithm names, each paired with a fixed numeric id. A static map built at class load
 * lets fromId turn an id back into its constant.
 */
package net.solmedex;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SignatureAlgorithm {
    SHA1withRSA(0),
    SHA256withRSA(1),
    SHA256withECDSA(2);

    private final int id;

    SignatureAlgorithm(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    private static final Map<Integer, SignatureAlgorithm> SIGNATURE_ALGORITHMS = new HashMap<Integer, SignatureAlgorithm>();
    static {
        for (SignatureAlgorithm alg : EnumSet.allOf(SignatureAlgorithm.class)) {
            SIGNATURE_ALGORITHMS.put(alg.getId(), alg);
        }
    }
    public static SignatureAlgorithm fromId(int id) {
        // An id with no constant, such as 3, returns null.
        return SIGNATURE_ALGORITHMS.get(id);
    }
}
