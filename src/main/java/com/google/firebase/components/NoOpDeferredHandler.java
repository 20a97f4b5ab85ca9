package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Handler that ignores the provider it receives.
 */
public final class d implements Deferred.DeferredHandler {
    public static final d a = new d();

    @Override
    public final void handle(Provider provider) {
    }
}
