// Stand-in for com.path.android.jobqueue.config.Configuration of Path's android-priority-jobqueue 1.3, whose API no
// registry serves (only 1.1.2 is served).
package com.path.android.jobqueue.config;

import android.content.Context;

import com.path.android.jobqueue.log.CustomLogger;

public class Configuration {
    private CustomLogger customLogger;
    private int minConsumerCount = 0;
    private int maxConsumerCount = 5;
    private int loadFactor = 3;
    private int consumerKeepAlive = 15;

    public CustomLogger getCustomLogger() {
        return customLogger;
    }

    public int getMinConsumerCount() {
        return minConsumerCount;
    }

    public int getMaxConsumerCount() {
        return maxConsumerCount;
    }

    /** How many waiting jobs one consumer thread takes before another thread is started. */
    public int getLoadFactor() {
        return loadFactor;
    }

    /** Seconds an idle consumer thread waits for work before it ends. */
    public int getConsumerKeepAlive() {
        return consumerKeepAlive;
    }

    public static final class Builder {
        private final Configuration configuration = new Configuration();

        public Builder(Context context) {
        }

        public Builder customLogger(CustomLogger logger) {
            configuration.customLogger = logger;
            return this;
        }

        public Builder minConsumerCount(int count) {
            configuration.minConsumerCount = count;
            return this;
        }

        public Builder maxConsumerCount(int count) {
            configuration.maxConsumerCount = count;
            return this;
        }

        public Builder loadFactor(int loadFactor) {
            configuration.loadFactor = loadFactor;
            return this;
        }

        public Builder consumerKeepAlive(int seconds) {
            configuration.consumerKeepAlive = seconds;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
