/*
 * Role enum that maps to JSON through its lower-case value in both directions.
 */
package de.callalor.xmlpipe.rest.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The roles of a user; the value is the role name without the {@code ROLE_} prefix.
 */
public enum UserRole {
    ADMINISTRATOR("administrator"),
    CONFIG_ADMINISTRATOR("config_administrator"),
    OPERATOR("operator");

    private final String value;

    UserRole(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    /**
     * The role with this value, or null for an unknown one.
     */
    @JsonCreator
    public static UserRole of(String value) {
        // A case-sensitive linear scan over the three roles. "Operator" or a null value matches
        // nothing and returns null, which a Set<@NotNull UserRole> such as UserDto.roles then
        // rejects.
        for (UserRole role : values()) {
            if (role.value.equals(value)) {
                return role;
            }
        }
        return null;
    }
}
