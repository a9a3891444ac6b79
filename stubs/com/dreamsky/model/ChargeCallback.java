// Stand-in for a callback interface of the publisher SDK, in the shape the game shell implements.
package com.dreamsky.model;

public interface ChargeCallback {
    void callback(boolean paySuccess, String payID, String orderID);
}
