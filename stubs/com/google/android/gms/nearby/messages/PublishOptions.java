/*
 * Stand-in for play-services-nearby's PublishOptions (served by no registry): a strategy and a
 * callback.
 */
package com.google.android.gms.nearby.messages;

public class PublishOptions {

    private final Strategy strategy;
    private final PublishCallback callback;

    private PublishOptions(Strategy strategy, PublishCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public PublishCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private Strategy strategy;
        private PublishCallback callback;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setCallback(PublishCallback callback) {
            this.callback = callback;
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(strategy, callback);
        }
    }
}
