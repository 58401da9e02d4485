/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here): KalleConfig and its Builder, which takes interceptors, the work and main thread executors and the network. */
package com.renbetec.kalle;

import com.renbetec.kalle.connect.BroadcastNetwork;
import com.renbetec.kalle.connect.Interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class KalleConfig {
    private final Builder builder;

    /**
     * Only keeps the builder, and nothing reads its interceptors, executors or network back,
     * unlike Kalle, whose config is used to run its requests.
     */
    private KalleConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();
        private Executor workExecutor;
        private Executor mainExecutor;
        private BroadcastNetwork network;

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder workThreadExecutor(Executor executor) {
            workExecutor = executor;
            return this;
        }

        public Builder mainThreadExecutor(Executor executor) {
            mainExecutor = executor;
            return this;
        }

        public Builder network(BroadcastNetwork network) {
            this.network = network;
            return this;
        }

        public KalleConfig build() {
            return new KalleConfig(this);
        }
    }
}
