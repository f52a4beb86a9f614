/*
 * Small working replacement for the support library's multidex (not served here): the classes
 * load as they are, so this is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
