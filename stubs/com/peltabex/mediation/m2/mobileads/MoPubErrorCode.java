// Stand-in for the MoPub SDK's error codes (an ad service, not rebuilt here): only the codes the adapter reads.
package com.peltabex.mediation.m2.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    UNSPECIFIED
}
