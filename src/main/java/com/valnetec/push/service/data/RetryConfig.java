package com.valnetec.push.service.data;

/**
 * The heartbeat strategy of a 1002 reply.
 */
public class RetryConfig extends HeartbeatConfig {
}
