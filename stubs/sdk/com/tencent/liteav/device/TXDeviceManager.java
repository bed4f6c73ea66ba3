// Stand-in for Tencent's device manager (com.tencent.liteav.device.TXDeviceManager): records the audio route.
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone,
        TXAudioRouteEarpiece
    }

    /** Null until the app sets a route. */
    private volatile TXAudioRoute audioRoute;

    public TXDeviceManager() {
    }

    public void setAudioRoute(TXAudioRoute route) {
        audioRoute = route;
    }

    public TXAudioRoute getAudioRoute() {
        return audioRoute;
    }
}
