// Stand-in for the Baidu Frontia SDK's application base class: a plain Application the app's
// own Application extends.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
