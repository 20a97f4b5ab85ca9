package gameplay.casinomobile.hephaestuslib.defaultModules;

public final class FacebookRunnable implements Runnable {
    public final int kind;

    public final String url;
    public final FacebookModule module;

    public FacebookRunnable(FacebookModule module, String url, int kind) {
        this.kind = kind;
        this.module = module;
        this.url = url;
    }

    @Override
    public final void run() {
        // Kind 0 runs the postLink share dialog; every other value runs the shareLink message
        // dialog.
        switch (kind) {
            case 0:
                this.module.new Interface().postLink(this.url, "");
                break;
            default:
                this.module.new Interface().shareLink(this.url, "");
        }
    }
}
