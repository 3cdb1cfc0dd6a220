package de.callalor.xmlpipe.rest.cpa.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an agreement field holding a certificate id of a partner of the agreement: of the communication partner when remote, else of the own partner.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PartnerCertificate {

	/** True for a certificate of the remote (communication) partner. */
	boolean remote();
}
