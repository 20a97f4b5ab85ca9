package gameplay.casinomobile.hephaestuslib.defaultModules;

public final class LocationRunnable implements Runnable {
    public final int kind;

    public final LocationModule module;

    public LocationRunnable(LocationModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public final void run() {
        // Kind 0 sends the location; every other value sends the wait-for-location error.
        switch (kind) {
            case 0:
                LocationModule.sendLocation(this.module);
                break;
            default:
                LocationModule.sendLocationPending(this.module);
        }
    }
}
