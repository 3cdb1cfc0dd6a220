/*
 * Read-only JSON view of an X.509 certificate. Lombok Data supplies accessors, equals and
 * hashCode, and the chained setters let CertificateDtoFactory fill it in one expression.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A plain view of an X.509 certificate: its id (e.g. the keystore alias), subject, issuer, serial
 * number and validity.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Describes a certificate")
public class CertificateDto {

    /**
     * CertificateDtoFactory leaves this null; the caller sets it.
     */
    @Schema(description = "Id of the certificate, e.g. its alias in the keystore")
    private String id;

    @Schema(description = "Subject distinguished name")
    private String subject;

    @Schema(description = "Issuer distinguished name")
    private String issuer;

    @Schema(description = "Serial number in hexadecimal")
    private String serialNumber;

    @Schema(description = "Start of the validity")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date validFrom;

    @Schema(description = "End of the validity")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date validUntil;
}
