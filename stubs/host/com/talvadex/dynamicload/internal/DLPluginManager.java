// Stand-in for the host SDK's plug-in loader: the plug-in is on the class path here, so a plug-in
// activity starts as an ordinary activity of the calling context and its resources are the context's.
package com.talvadex.dynamicload.internal;

import android.app.Activity;
import android.content.Context;

public class DLPluginManager {
    private final Context context;

    private DLPluginManager(Context context) {
        this.context = context;
    }

    public static DLPluginManager getInstance(Context context) {
        return new DLPluginManager(context);
    }

    public void startPluginActivity(Context context, DLIntent intent) {
        startPluginActivityForResult(context, intent, -1);
    }

    public void startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
        intent.setClassName(context, intent.pluginClass);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public DLPluginPackage getPackage(String packageName) {
        return new DLPluginPackage(context.getResources());
    }
}
