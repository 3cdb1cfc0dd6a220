/*
 * Holds the id and the ws or wss address of an adapter reached over a WebSocket, adding no state
 * of its own to AdapterInfo.
 */
package de.callalor.api;

import de.seldadex.xmlpipe.adapter.AdapterInfo;

/**
 * An adapter that the messenger reaches over a WebSocket (address {@code ws://} or {@code wss://}).
 */
public class WebSocketAdapterInfo extends AdapterInfo {

    public WebSocketAdapterInfo(String id, String address) {
        super(id, address);
    }
}
