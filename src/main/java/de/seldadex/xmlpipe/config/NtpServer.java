/*
 * Holds one time-server name; Lombok supplies accessors, equality and both constructors.
 */
package de.seldadex.xmlpipe.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A time server the reference clock asks.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NtpServer {

    private String server;
}
