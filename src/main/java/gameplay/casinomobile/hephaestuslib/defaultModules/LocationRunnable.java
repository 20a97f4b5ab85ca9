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
        // Kind 0 calls b on the module; every other value calls a.
        switch (kind) {
            case 0:
                LocationModule$getJavascriptInterface$1.b(this.module);
                break;
            default:
                LocationModule$getJavascriptInterface$1.a(this.module);
        }
    }
}
