/*
 * Single-method callback through which a string message is handed to a receiver.
 */
package ru.zalleno.vibro.callbacks;

public interface MessageCallback {
    public void onMessage(String message);
}
