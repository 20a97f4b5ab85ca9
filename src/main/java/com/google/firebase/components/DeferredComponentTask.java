package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Provider;

import java.util.Map;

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
			optionalProvider.set(provider);
			break;
		}
		case 1: {
			LazySet lazySet = (LazySet)this.p_3;
			Provider provider = (Provider)this.o;
			// Queued while the set is not yet built, else its value is added at once.
			lazySet.add(provider);
			break;
		}
		default: {
			Map.Entry entry = (Map.Entry)this.p_3;
			Object event = this.o;
			((EventHandler)entry.getKey()).handle((Event)event);
		}
	}
    }
}
