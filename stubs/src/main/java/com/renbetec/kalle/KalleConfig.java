/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here), in the obfuscated names the first commit calls: k = KalleConfig, a() = newBuilder(); its builder a_2 takes interceptors, the work (a) and main (b) executors and the network, a() = build(). */
package com.renbetec.kalle;

import com.renbetec.kalle.connect.Interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class k {
    private final a_2 builder;

    private k(a_2 builder) {
        this.builder = builder;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final List<Interceptor> interceptors = new ArrayList<>();
        private Executor workExecutor;
        private Executor mainExecutor;
        private com.renbetec.kalle.connect.a_2 network;

        public a_2 a(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public a_2 a(Executor executor) {
            workExecutor = executor;
            return this;
        }

        public a_2 b(Executor executor) {
            mainExecutor = executor;
            return this;
        }

        public a_2 a(com.renbetec.kalle.connect.a_2 network) {
            this.network = network;
            return this;
        }

        public k a() {
            return new k(this);
        }
    }
}
