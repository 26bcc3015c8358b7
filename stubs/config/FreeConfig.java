// Stand-in for the app's ad configuration: it only reports whether ads show, and none do here.
package config;

public class FreeConfig {
    public static boolean isAdEnabled() {
        return false;
    }
}
