// Stand-in for the Intercom SDK: a no-op client that only keeps the launcher visibility it was given.
package io.intercom.android.sdk;

public class Intercom {

    public enum Visibility { VISIBLE, GONE }

    private static final Intercom CLIENT = new Intercom();

    private Visibility launcherVisibility = Visibility.GONE;

    public static Intercom client() {
        return CLIENT;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public void reset() {
        // Nothing is registered with a server, so there is nothing to forget.
    }
}
