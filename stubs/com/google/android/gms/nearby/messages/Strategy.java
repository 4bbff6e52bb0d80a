/*
 * Stand-in for play-services-nearby's Strategy (served by no registry): how and how long to
 * publish or subscribe. The stand-in reaches every phone of this machine whatever the discovery mode,
 * and keeps a published message for its TTL.
 */
package com.google.android.gms.nearby.messages;

public class Strategy {

    private final int discoveryMode;
    final int ttlSeconds;

    private Strategy(int discoveryMode, int ttlSeconds) {
        this.discoveryMode = discoveryMode;
        this.ttlSeconds = ttlSeconds;
    }

    public static class Builder {
        private int discoveryMode;
        private int ttlSeconds;

        public Builder setDiscoveryMode(int discoveryMode) {
            this.discoveryMode = discoveryMode;
            return this;
        }

        public Builder setTtlSeconds(int ttlSeconds) {
            this.ttlSeconds = ttlSeconds;
            return this;
        }

        public Strategy build() {
            return new Strategy(discoveryMode, ttlSeconds);
        }
    }
}
