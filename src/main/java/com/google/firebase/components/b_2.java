package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Map;
import java.util.Set;

// Runs one of three deferred actions, selected by n.
public final class b_2 implements Runnable {
    /**
     * Selects the action in run(): 0 finishes an OptionalProvider, 1 feeds a LazySet, any other
     * value delivers an event.
     */
    public final int n;
    public final Object p_3;
    public final Object o;

    public b_2(Object first, Object second, int kind) {
	this.n = kind;
        this.p_3 = first;
        this.o = second;
    }

    @Override
    public final void run() {
	switch (this.n) {
		case 0: {
			OptionalProvider optionalProvider = (OptionalProvider)p_3;
			Provider provider = (Provider)o;
			Provider<Set<Object>> g = ComponentRuntime.g;
			// Passes only while b still holds the p.b_2.b marker; the first call replaces it, so a
			// repeat call throws.
			if (optionalProvider.b != p.b_2.b) {
				throw new IllegalStateException("provide() can be called only once.");
			}
			Deferred.DeferredHandler handler;
			// Handler swap and provider store share one lock; the handler then runs outside it.
			synchronized (optionalProvider) {
				handler = optionalProvider.a;
				optionalProvider.a = null;
				optionalProvider.b = provider;
			}
			handler.b(provider);
			break;
		}
		case 1: {
			LazySet lazySet = (LazySet)this.p_3;
			Provider provider = (Provider)this.o;
			Provider<Set<Object>> g = ComponentRuntime.g;
			synchronized (lazySet) {
				// While b is null the provider is queued in a; afterwards its value is fetched at
				// once.
				if (lazySet.b == null) {
					lazySet.a.add(provider);
				} else {
					lazySet.b.add(provider.get());
				}
			}
			break;
		}
		default: {
			Map.Entry entry = (Map.Entry)this.p_3;
			Object event = this.o;
			((EventHandler)entry.getKey()).a((Event)event);
		}
	}
    }
}
