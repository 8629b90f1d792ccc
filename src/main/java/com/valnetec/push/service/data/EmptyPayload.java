package com.valnetec.push.service.data;

public class EmptyPayload {
}
