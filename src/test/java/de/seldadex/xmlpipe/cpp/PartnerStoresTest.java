/*
 * Runs on the shared partner home and checks what the profile, agreement and schemata stores load
 * from it. This covers lookups by local and internal id, the certificates and key passwords stored
 * in a profile, the published copy of a local profile, the direction of agreements and
 * communications, and schema priorities with their default. A second test checks that saving
 * without a time-stamp change writes the new fields but keeps the file's modification time.
 */
package de.seldadex.xmlpipe.cpp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;

class PartnerStoresTest extends PartnerHomeTestBase {

    @Autowired
    private IProfiles profiles;
    @Autowired
    private Profiles profilesByClass;
    @Autowired
    private IAgreements agreements;
    @Autowired
    private Agreements agreementsByClass;
    @Autowired
    private ISchemataConfig schemata;
    @Autowired
    private SchemataConfig schemataByClass;

    @Test
    void profilesAgreementsAndSchemataAreLoadedFromTheHome() throws Exception {
        // Injection by interface and by class must give the same single instance of each store.
        assertThat(profilesByClass).isSameAs(profiles);
        assertThat(agreementsByClass).isSameAs(agreements);
        assertThat(schemataByClass).isSameAs(schemata);

        ICppPartner own = profiles.getProfileForLocalId("own");
        assertThat(own.isLocal()).isTrue();
        assertThat(profiles.getProfileForInternalId("2").isRemote()).isTrue();
        // Only the two valid profiles are listed, in this order. "broken" is not among them.
        assertThat(profiles.getProfiles()).extracting(ICppPartner::getLocalId).containsExactly("own", "partner");
        // The expired key pair's password is found through the alias built from its certificate,
        // and it is "old", not the signing key's "secret".
        assertThat(own.getPrivateKeyPassword(own.buildAliasForPartnerCertificate(own.getX509Certificate("expired")))).isEqualTo("old");
        assertThatThrownBy(() -> own.getX509Certificate("none")).isInstanceOf(CertificateIdNotFoundException.class);
        assertThatThrownBy(() -> profiles.getProfileForLocalId("broken")).isInstanceOf(ProfileException.class);
        assertThatThrownBy(() -> profiles.getProfileForLocalId(null)).isInstanceOf(ProfileException.class);
        ICppPartner partner = profiles.getProfileForLocalId("partner");
        // The remote partner's certificate has no private-key password, so asking for one must
        // throw.
        assertThatThrownBy(() -> partner.getPrivateKeyPassword(partner.buildAliasForPartnerCertificate(partner.getX509Certificate("partnerCert"))))
                .isInstanceOf(ProfileException.class);
        String published = Files.readString(own.getFilePublic().toPath());
        // The published file keeps the certificate but must not contain the private-key password
        // "secret".
        assertThat(published).contains("<localId>own</localId>", "BEGIN CERTIFICATE").doesNotContain("secret");

        assertThat(agreements.getAgreement("own", "partner").getCommunication("partner", "own").getAddress()).isEqualTo("https://own.example/as2");
        // Agreement lookup depends on the direction: only ("own", "partner") exists, so the
        // swapped pair throws.
        assertThatThrownBy(() -> agreements.getAgreement("partner", "own")).isInstanceOf(AgreementNotFoundException.class);
        // Each communication also depends on the direction: the agreement has no communication
        // from "own" to "own".
        assertThatThrownBy(() -> agreements.getAgreement("own", "partner").getCommunication("own", "own"))
                .isInstanceOf(CommunicationNotFoundException.class);

        assertThat(schemata.findSchemaDataById("UTILMD_5.2").getMessageType()).isEqualTo("UTILMD");
        assertThat(schemata.findSchemaDataById("APERAK")).isNull();
        assertThat(schemata.getPriorityBySetTypeVersion("EDI", "UTILMD", "5.2")).isEqualTo(5);
        // MSCONS_2.3 declares no priority, so it falls back to the default priority.
        assertThat(schemata.getPriorityBySetTypeVersion("EDI", "MSCONS", "2.3")).isEqualTo(SchemataConfig.DEFAULT_PRIORITY);
    }

    @Test
    void saveWithoutTimeStampModifyKeepsTheFileTime() throws Exception {
        ICppPartner partner = profiles.getProfileForLocalId("partner");
        File file = home().resolve("profiles/partner.xml").toFile();
        // Sets a fixed file time of 10¹² ms, so the check below can tell whether the save touched
        // it.
        assertThat(file.setLastModified(1_000_000_000_000L)).isTrue();

        partner.setRemoteFile("user/partner.xml");
        partner.setLastModified(1234L);
        partner.saveWithoutTimeStampModify();

        // The content changed, but the modification time is still the value set above.
        assertThat(file.lastModified()).isEqualTo(1_000_000_000_000L);
        assertThat(Files.readString(file.toPath())).contains("<remoteFile>user/partner.xml</remoteFile>", "<lastModified>1234</lastModified>");
    }
}
