package net.dalsalix.mc.model;

/**
 * The artifacts of a key query and whether they came from the cache.
 */
public class QueryCryptArtifactsResult {

    private final CryptArtifacts cryptArtifacts;
    private final boolean fromCache;

    public QueryCryptArtifactsResult(CryptArtifacts cryptArtifacts, boolean fromCache) {
        this.cryptArtifacts = cryptArtifacts;
        this.fromCache = fromCache;
    }

    public CryptArtifacts getCryptArtifacts() {
        return cryptArtifacts;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
