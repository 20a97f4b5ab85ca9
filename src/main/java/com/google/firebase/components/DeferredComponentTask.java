package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Provider;

import java.util.Map;

// Runs one of three deferred actions, selected by kind.
public final class DeferredComponentTask implements Runnable {
    /**
     * Selects the action in run(): 0 finishes an OptionalProvider, 1 feeds a LazySet, any other
     * value delivers an event.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredComponentTask(Object first, Object second, int kind) {
	this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
	switch (this.kind) {
		case 0: {
			((OptionalProvider)this.first).set((Provider)this.second);
			break;
		}
		case 1: {
			// Queued while the set is not yet built, else its value is added at once.
			((LazySet)this.first).add((Provider)this.second);
			break;
		}
		default: {
			((EventHandler)((Map.Entry)this.first).getKey()).handle((Event)this.second);
		}
	}
    }
}
