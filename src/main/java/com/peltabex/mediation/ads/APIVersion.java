/*
 * Holds an immutable three-part version and prints it dotted, so (2, 1, 0) becomes "2.1.0".
 */
package com.peltabex.mediation.ads;

/**
 * A version as major.minor.patch.
 */
public class APIVersion {
    public final int major;
    public final int minor;
    public final int patch;

    public APIVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
