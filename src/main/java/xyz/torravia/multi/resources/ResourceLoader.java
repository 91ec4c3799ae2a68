package xyz.torravia.multi.resources;

import java.io.IOException;

/** Produces a resource's bytes when the cache does not hold them yet. */
@FunctionalInterface
public interface ResourceLoader {
    /**
     * Returns the whole resource as bytes, or throws IOException to the caller.
     */
    byte[] load() throws IOException;
}
