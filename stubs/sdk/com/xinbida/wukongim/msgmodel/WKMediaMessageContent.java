// Stand-in for the IM SDK's media content base (com.xinbida.wukongim.msgmodel.WKMediaMessageContent).
package com.xinbida.wukongim.msgmodel;

import android.os.Parcel;

public class WKMediaMessageContent extends WKMessageContent {
    /** Remote path or URL. */
    public String url;
    /** File on the device. */
    public String localPath;

    public WKMediaMessageContent() {
    }

    /** Reads only the superclass part; subclasses parcel url/localPath themselves. */
    protected WKMediaMessageContent(Parcel in) {
        super(in);
    }
}
