/*
 * Gson fills these public fields; ModelCallback compares code with 200.
 */
package com.cydelor.common.network;

/**
 * The envelope of a server answer: code 200 means success, message tells why not, data is the
 * payload.
 */
public class BaseModel<T> {
    public int code;
    public String message;
    public T data;
}
