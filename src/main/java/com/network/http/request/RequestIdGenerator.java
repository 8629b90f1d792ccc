/*
 * Hands out request ids in the range 1..10000 from one shared static counter.
 */
package com.network.http.request;

/**
 * 请求ID生成器，每次生成在有限取值区间内唯一
 */
public final class RequestIdGenerator {
    private static int counter = 1;
    private static int idLimit = 10000;

    public static int nextId() {
        // On the first call the counter becomes 2 and the id is 3; a counter of 10000 wraps back
        // to id 1.
        return (++RequestIdGenerator.counter) % RequestIdGenerator.idLimit + 1;
    }
}
