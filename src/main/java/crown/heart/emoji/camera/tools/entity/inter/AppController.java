/*
 * Application subclass with no behaviour of its own.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.app.Application;

public class AppController extends Application {
}
