package gameplay.casinomobile.hephaestuslib.defaultModules;

public final class WebViewRunnable implements Runnable {
    public final int kind;

    public final String text;
    public final DefaultLCWebViewModule module;

    public WebViewRunnable(DefaultLCWebViewModule module, String text, int kind) {
        this.kind = kind;
        this.module = module;
        this.text = text;
    }

    @Override
    public final void run() {
        // Kind 0 runs runPushForward; every other value, not just 1, loads in place.
        switch (kind) {
            case 0:
                DefaultLCWebViewModule.runPushForward(this.module, this.text);
                break;
            default:
                DefaultLCWebViewModule.runLoadInPlace(module, text);
        }
    }
}
