/*
 * Callback contract for connection lifecycle events and incoming text messages.
 */
package com.alnetix.kemizhibo.manager;

public interface IReceiveMessage {
    void onConnectSuccess();
    void onConnectFailed();
    void onMessage(String message);
    void onClose();
}
