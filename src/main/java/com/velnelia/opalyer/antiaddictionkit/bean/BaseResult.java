/*
 * Generic Gson envelope for every kit reply. Callers pass a TypeToken so that data is parsed as T,
 * and isOk checks only the transport code, not message.code.
 */
package com.velnelia.opalyer.antiaddictionkit.bean;

/**
 * The server's reply: code is the transport status (200 is ok), message carries the business code
 * (0 is success) and its text, data the payload.
 */
public class BaseResult<T> {

    public static class Message {
        private int code;
        private String context;

        public int getCode() {
            return code;
        }

        public String getContext() {
            return context;
        }
    }

    private int code;
    private Message message;
    private T data;

    public int getCode() {
        return code;
    }

    public Message getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isOk() {
        return code == 200;
    }

    public String getErrorMsg() {
        // Null when the reply carried no message object.
        return message == null ? null : message.getContext();
    }
}
