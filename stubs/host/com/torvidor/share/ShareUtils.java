// Stand-in for the host app's share module: shows Android's share sheet for what the float menu page shared.
package com.torvidor.share;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    public static void share(Context context, String json) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, json);
        context.startActivity(Intent.createChooser(send, null));
    }
}
