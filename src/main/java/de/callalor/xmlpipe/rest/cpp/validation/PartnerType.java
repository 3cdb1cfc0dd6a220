/*
 * PartnerDtoFactory sets it from isLocal; on a PartnerDto it is immutable.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

/**
 * The kind of a partner: the messenger's own (local) partner or a communication (remote) partner.
 */
public enum PartnerType {
	LOCAL, REMOTE
}
