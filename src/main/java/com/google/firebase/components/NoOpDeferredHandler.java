/*
 * Supplies one shared Deferred handler whose handle does nothing, for callers that must pass a
 * handler but need no callback.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Handler that ignores the provider it receives.
 */
public final class NoOpDeferredHandler implements Deferred.DeferredHandler {
    public static final NoOpDeferredHandler INSTANCE = new NoOpDeferredHandler();

    @Override
    public final void handle(Provider provider) {
    }
}
