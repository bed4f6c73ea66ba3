// Stand-in for Tencent's device manager (com.tencent.liteav.device.TXDeviceManager): no audio device
// here; it records the route the app asks for.
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone,
        TXAudioRouteEarpiece
    }

    public TXAudioRoute audioRoute;

    public void setAudioRoute(TXAudioRoute route) {
        audioRoute = route;
    }
}
