/*
 * Stand-in for the Cocos2d-x engine's activity: a plain Activity.
 * The engine, its GL view and the native library it loads are not rebuilt.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
