/*
 * Immutable login answer. Lombok generates the getters that serialise it and a constructor taking
 * the token, then the user name.
 */
package de.callalor.xmlpipe.rest.authentication;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Answer of a login: the bearer token and the user it belongs to.
 */
@Getter
@AllArgsConstructor
public class JwtResponse {

    private final String token;

    private final String username;
}
