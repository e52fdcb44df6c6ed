// Stand-in for Umeng U-Link MobclickLink: a link opened in the app is split into its path and
// query parameters; no install-attribution service is reachable, so install parameters never come.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {
    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null) {
            listener.onError("uri is null");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        String path = uri.getPath();
        listener.onLink(path == null ? "" : path, params);
    }

    public static void getInstallParams(Context context, boolean clipboardEnable, UMLinkListener listener) {
        listener.onError("no install params");
    }
}
