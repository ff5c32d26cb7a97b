/*
 * Application subclass with no members, behaving exactly like Application.
 */
package com.galratra.thanetcars.taxibooker;

import android.app.Application;

public class MainApplication extends Application {
}
