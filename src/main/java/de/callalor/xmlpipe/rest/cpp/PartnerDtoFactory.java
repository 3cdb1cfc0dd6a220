/*
 * Maps a stored partner profile onto a PartnerDto for the REST API.
 */
package de.callalor.xmlpipe.rest.cpp;

import java.util.ArrayList;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.callalor.xmlpipe.rest.cpp.identification.PartyIdDto;
import de.callalor.xmlpipe.rest.cpp.transport.TransportDto;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerType;
import de.seldadex.xmlpipe.cpp.ICppPartner;

/**
 * Builds a {@link PartnerDto} from a partner profile.
 */
@Component
public class PartnerDtoFactory implements IDtoCreateFactory<PartnerDto, ICppPartner> {

    @Override
    public PartnerDto create(ICppPartner partner) {
        // The message type and certificate id lists are copied into new ArrayLists, so the DTO
        // does not share the profile's collections. isLocal alone decides between LOCAL and
        // REMOTE.
        PartnerDto dto = new PartnerDto()
                .setId(partner.getLocalId())
                .setInternalId(partner.getInternalId())
                .setType(partner.isLocal() ? PartnerType.LOCAL : PartnerType.REMOTE)
                .setDisplayName(partner.getDisplayName())
                .setMessageTypes(new ArrayList<>(partner.getMessageTypes()))
                .setSigningCertificateId(partner.getSigningCertificateId())
                .setCertificateIds(new ArrayList<>(partner.getCertificateIds()));
        // Party ids and transports are added to the collections the DTO already holds, each copied
        // field by field into a new DTO. The set drops a party id equal to one already added.
        partner.getPartyIds().forEach(p -> dto.getPartyIds().add(new PartyIdDto().setType(p.getType()).setValue(p.getValue())
                .setIncludeInEbXml20(p.isIncludeInEbXml20()).setIncludeInAS4(p.isIncludeInAS4())));
        partner.getTransports().forEach(t -> dto.getTransports().add(new TransportDto().setUrl(t.getUrl())
                .setPreferred(t.isPreferred()).setFallback(t.isFallback())));
        return dto;
    }
}
