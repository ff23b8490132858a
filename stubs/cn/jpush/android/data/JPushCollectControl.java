// Stand-in for the JPush client's JPushCollectControl: the stand-in collects nothing, so the switches are ignored.
package cn.jpush.android.data;

public class JPushCollectControl {
    public static class Builder {
        public Builder wifi(boolean on) { return this; }

        public Builder mac(boolean on) { return this; }

        public Builder bssid(boolean on) { return this; }

        public Builder ssid(boolean on) { return this; }

        public Builder imei(boolean on) { return this; }

        public JPushCollectControl build() { return new JPushCollectControl(); }
    }
}
