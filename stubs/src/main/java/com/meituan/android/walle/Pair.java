/* Stand-in for Walle library internals (com.meituan.android.walle:library, not served): only what ChannelReader and PayloadReader call. */
package com.meituan.android.walle;

final class Pair<A, B> {
    private final A first;
    private final B second;

    Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
