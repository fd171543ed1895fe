/*
 * Lists the failure kinds: no fill, timeout, or an adapter-side error.
 */
package com.peltabex.mediation.util;

/**
 * The errors an ad provider adapter reports to the mediation layer.
 */
public enum FuseProviderError {
    PROVIDER_NO_FILL,
    PROVIDER_TIMED_OUT,
    PROVIDER_ADAPTER_ERROR
}
