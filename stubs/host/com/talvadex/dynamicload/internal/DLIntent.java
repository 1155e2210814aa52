// Stand-in for the host SDK's plug-in loader: an intent naming a plug-in activity class.
package com.talvadex.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginClass = pluginClass;
    }
}
