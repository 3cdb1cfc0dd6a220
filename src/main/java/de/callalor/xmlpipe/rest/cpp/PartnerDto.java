/*
 * Partner profile body of the REST API; PartnerDtoFactory fills it from a stored profile, and it
 * is read from JSON on input. Null fields are left out of the JSON output. The collections start
 * empty, so they are written as empty arrays rather than dropped. Field annotations mark values as
 * trimmed, immutable, required for a local partner or checked for expiry, and the cross-parameter
 * constraints read these markers.
 */
package de.callalor.xmlpipe.rest.cpp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpp.certificate.validation.NotExpiredCertificate;
import de.callalor.xmlpipe.rest.cpp.identification.PartyIdDto;
import de.callalor.xmlpipe.rest.cpp.transport.TransportDto;
import de.callalor.xmlpipe.rest.cpp.validation.MessageTypeConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerType;
import de.callalor.xmlpipe.rest.cpp.validation.RequiredFieldForLocalPartner;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.Immutable;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A partner profile. The {@link Immutable} fields cannot change once the partner exists; the
 * {@link RequiredFieldForLocalPartner} fields are required for a local partner.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "A partner profile", name = "Partner")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class PartnerDto {

    @Immutable
    @NotBlank
    @TrimmedField
    @Schema(description = "The local id of the partner.")
    private String id;

    @Immutable
    @Schema(description = "The internal id of the partner.")
    private String internalId;

    @Immutable
    @NotNull
    @Schema(description = "LOCAL for an own partner, REMOTE for a communication partner.")
    private PartnerType type;

    @NotBlank
    @TrimmedField
    @Schema(description = "The display name of the partner.")
    private String displayName;

    @Valid
    @Schema(description = "The party ids of the partner, at most one per type.")
    private Set<@NotNull PartyIdDto> partyIds = new LinkedHashSet<>();

    @Valid
    @Schema(description = "The transport channels of the partner.")
    private List<@NotNull TransportDto> transports = new ArrayList<>();

    /**
     * An empty list passes NotNull; every id in it is checked against the known schemas.
     */
    @NotNull
    @MessageTypeConstraint
    @Schema(description = "The ids of the message types the partner exchanges.")
    private List<String> messageTypes = new ArrayList<>();

    /**
     * Optional for a remote partner. For a local partner the cross-parameter check requires it set
     * and not blank, and the named certificate must be valid now.
     */
    @RequiredFieldForLocalPartner
    @NotExpiredCertificate
    @TrimmedField
    @Schema(description = "The id of the certificate the partner signs with; required for a local partner.")
    private String signingCertificateId;

    @Schema(description = "The ids of the partner's certificates.")
    private List<String> certificateIds = new ArrayList<>();
}
