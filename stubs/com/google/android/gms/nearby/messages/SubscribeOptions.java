/*
 * Stand-in for play-services-nearby's SubscribeOptions (served by no registry): a strategy and a
 * callback.
 */
package com.google.android.gms.nearby.messages;

public class SubscribeOptions {

    private final Strategy strategy;
    private final SubscribeCallback callback;

    private SubscribeOptions(Strategy strategy, SubscribeCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public SubscribeCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private Strategy strategy;
        private SubscribeCallback callback;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setCallback(SubscribeCallback callback) {
            this.callback = callback;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(strategy, callback);
        }
    }
}
