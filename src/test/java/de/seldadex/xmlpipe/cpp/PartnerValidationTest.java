package de.seldadex.xmlpipe.cpp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ValidationException;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import de.callalor.xmlpipe.rest.cpa.packaging.AS2PackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.AS4PackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ServiceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.SigningDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.KeyInformation;
import de.callalor.xmlpipe.rest.cpp.PartnerDto;
import de.callalor.xmlpipe.rest.cpp.PartnerDtoFactory;
import de.callalor.xmlpipe.rest.cpp.certificate.validation.CertificateExpirationConstraint;
import de.callalor.xmlpipe.rest.cpp.certificate.validation.KeyPairPasswordConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.ImmutablePartnerFieldConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerExistenceConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerType;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerTypeConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.RequiredFieldsForLocalPartnerConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.RequiredLocalPartnerConstraint;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;
import de.callalor.xmlpipe.rest.listener.ftp.FtpDataConnectionDto;

/**
 * The partner, agreement and listener constraints through the application's validator.
 */
class PartnerValidationTest extends PartnerHomeTestBase {

    @Autowired
    private Validator validator;
    @Autowired
    private IProfiles profiles;
    @Autowired
    private PartnerDtoFactory partnerDtoFactory;

    /** Stands in for the partner controller methods the constraints are made for. */
    static class PartnerApi {
        /**
         * The constraint applies across parameters and accepts only an id that belongs to a local
         * partner.
         */
        @RequiredLocalPartnerConstraint
        public void keyPairs(String partnerId) {
        }

        /**
         * Checks across parameters that the password unlocks the key pair of the given certificate
         * of the given partner.
         */
        @KeyPairPasswordConstraint
        public void unlock(String partnerId, String certificateId, String password) {
        }

        /**
         * Three constraints across parameters compare the submitted DTO with the stored partner
         * and its certificates.
         */
        @ImmutablePartnerFieldConstraint
        @RequiredFieldsForLocalPartnerConstraint
        @CertificateExpirationConstraint
        public void update(String partnerId, PartnerDto partner) {
        }
    }

    /**
     * A bean with field constraints: the first field must name an existing partner, and the second
     * must name a remote one.
     */
    static class Login {
        @PartnerExistenceConstraint
        String partnerId;
        @PartnerTypeConstraint(PartnerType.REMOTE)
        String remotePartnerId;

        Login(String partnerId, String remotePartnerId) {
            this.partnerId = partnerId;
            this.remotePartnerId = remotePartnerId;
        }
    }

    /**
     * Picks the first public method of that name and validates the arguments, then cuts "method."
     * off each path. For example, "update.partner.type" becomes "partner.type".
     */
    private Set<String> call(String method, Object... args) {
        Method executable = List.of(PartnerApi.class.getMethods()).stream().filter(m -> m.getName().equals(method)).findFirst().orElseThrow();
        return names(validator.forExecutables().validateParameters(new PartnerApi(), executable, args), method + ".");
    }

    /**
     * Validates a bean's own constraints; the paths have no prefix.
     */
    private Set<String> check(Object bean) {
        return names(validator.validate(bean), "");
    }

    /**
     * Builds "SimpleName:path" for each violation. A constraint across parameters keeps its path
     * "<cross-parameter>", and a class-level constraint gets an empty path.
     */
    private static <T> Set<String> names(Set<ConstraintViolation<T>> violations, String method) {
        return violations.stream().map(v -> v.getConstraintDescriptor().getAnnotation().annotationType().getSimpleName() + ":"
                + v.getPropertyPath().toString().substring(method.length())).collect(Collectors.toSet());
    }

    /**
     * Converts a freshly loaded profile, so each call returns a new DTO that can be changed
     * without touching the others.
     */
    private PartnerDto stored(String id) throws ProfileException {
        return partnerDtoFactory.create(profiles.getProfileForLocalId(id));
    }

    @Test
    void storedPartnersPassAndChangedFieldsFail() throws Exception {
        PartnerDto own = stored("own");
        assertThat(check(own)).isEmpty();
        assertThat(call("update", "own", own)).isEmpty();

        // The setters return the DTO, so one chain can change the type, the signing certificate
        // and the message types.
        own.setType(PartnerType.REMOTE).setSigningCertificateId("expired").setMessageTypes(List.of("UTILMD_5.2", "APERAK"));
        // Parameter validation reports only the method constraints: a changed type and an expired
        // signing certificate. The message types are checked below by the bean's own constraints.
        assertThat(call("update", "own", own)).containsExactlyInAnyOrder(
                "ImmutablePartnerFieldConstraint:partner.type", "CertificateExpirationConstraint:partner.signingCertificateId");
        // "APERAK" is not among the schema ids in the home, so the message-type constraint fails.
        assertThat(check(own)).containsExactly("MessageTypeConstraint:messageTypes");
        assertThat(check(own.setMessageTypes(null))).containsExactly("NotNull:messageTypes");

        assertThat(call("update", "own", stored("own").setSigningCertificateId(null))).containsExactly(
                "RequiredFieldsForLocalPartnerConstraint:partner.signingCertificateId");
        // The remote partner passes all three method constraints unchanged.
        assertThat(call("update", "partner", stored("partner"))).isEmpty();
        // An unknown certificate id is not reported as a violation: the validator throws a
        // ValidationException, whose cause is a ResourceNotFoundException and whose root cause is
        // the CertificateIdNotFoundException.
        assertThatThrownBy(() -> call("update", "own", stored("own").setSigningCertificateId("none")))
                .isInstanceOf(ValidationException.class).hasRootCauseInstanceOf(CertificateIdNotFoundException.class)
                .hasCauseInstanceOf(ResourceNotFoundException.class);
    }

    @Test
    void partnerIdsAndKeyPairPasswords() {
        assertThat(call("keyPairs", "own")).isEmpty();
        // The remote partner fails the local-partner check, while an unknown id throws instead.
        assertThat(call("keyPairs", "partner")).containsExactly("RequiredLocalPartnerConstraint:<cross-parameter>");
        assertThatThrownBy(() -> call("keyPairs", "nobody")).isInstanceOf(ValidationException.class)
                .hasCauseInstanceOf(ResourceNotFoundException.class);

        assertThat(call("unlock", "own", "valid", "secret")).isEmpty();
        // "secret" belongs to the valid key pair, so it cannot unlock the expired one, whose
        // password is "old".
        assertThat(call("unlock", "own", "expired", "secret")).containsExactly("KeyPairPasswordConstraint:<cross-parameter>");

        assertThat(check(new Login("partner", "partner"))).isEmpty();
        // "nobody" does not exist, and "own" is local, so each field fails its own constraint.
        assertThat(check(new Login("nobody", "own"))).containsExactlyInAnyOrder(
                "PartnerExistenceConstraint:partnerId", "PartnerTypeConstraint:remotePartnerId");
        // An unknown remote id passes the type constraint; only the existence constraint rejects
        // unknown ids.
        assertThat(check(new Login("own", "nobody"))).isEmpty();
    }

    @Test
    void packagingAndListenerRules() {
        // The AS4 enums are fully qualified because the imported HashAlgorithm and
        // SignatureEncryptionAlgorithm are the AS1–AS3 ones.
        SigningDto signing = new SigningDto().setHashAlgorithm(de.callalor.xmlpipe.rest.cpa.packaging.as4.data.HashAlgorithm.SHA256)
                .setSignatureEncryptionAlgorithm(de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm.RSA)
                .setKeyInformation(KeyInformation.BINARY_SECURITY_TOKEN);
        AS4PackagingDto as4 = new AS4PackagingDto().setService(new ServiceDto().setValue("urn:service")).setAction("deliver")
                .setSignMessages(signing);
        assertThat(check(as4)).isEmpty();
        // " " is not null but blank, which NullOrNotBlank rejects. Enabling certificate update
        // messages triggers a class-level violation, which shows an empty path below.
        as4.setEnableCertificateUpdateMessages(true).setRoleFrom(" ");
        signing.setSignatureEncryptionAlgorithm(null);
        // Removing the signing algorithm breaks both the field's NotNull and the class-level
        // algorithm check on signMessages.
        assertThat(check(as4)).containsExactlyInAnyOrder("EnableCertificateUpdateConstraint:", "NullOrNotBlank:roleFrom",
                "NotNull:signMessages.signatureEncryptionAlgorithm", "SignatureEncryptionAlgorithmConstraint:signMessages");

        AS2PackagingDto as2 = new AS2PackagingDto()
                .setRequestAcknowledgements(new RequestAcknowledgementsDto().setRequestSignedAcknowledgements(true).setMicAlgorithm(HashAlgorithm.SHA256))
                .setSignMessages(new SignMessagesDto().setHashAlgorithm(HashAlgorithm.SHA256).setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.RSA_PSS));
        assertThat(check(as2)).isEmpty();
        // Turning off signed acknowledgements while a MIC algorithm is still set, and switching to
        // SHA1 while RSA_PSS is set, each break one class-level rule.
        as2.getRequestAcknowledgements().setRequestSignedAcknowledgements(false);
        as2.getSignMessages().setHashAlgorithm(HashAlgorithm.SHA1);
        assertThat(check(as2)).containsExactlyInAnyOrder("RequestAcknowledgementsConstraint:requestAcknowledgements",
                "SignatureEncryptionAlgorithmConstraint:signMessages");

        // "*" and the IPv6 literal "fe80::1" are accepted. "1:2" and a host name are not IP
        // addresses, so both are rejected.
        assertThat(check(new ListenerIpConnectionDto().setIp("*").setPort(80))).isEmpty();
        assertThat(check(new ListenerIpConnectionDto().setIp("fe80::1").setPort(80))).isEmpty();
        assertThat(check(new ListenerIpConnectionDto().setIp("1:2").setPort(80))).containsExactly("IpAddressOrAsteriskConstraint:ip");
        assertThat(check(new ListenerIpConnectionDto().setIp("listener.example").setPort(80))).containsExactly("IpAddressOrAsteriskConstraint:ip");

        FtpDataConnectionDto ftp = new FtpDataConnectionDto().setIp("*").setFromPort(2121).setToPort(2121).setLogins(List.of());
        assertThat(check(ftp)).isEmpty();
        // With fromPort 2122 above toPort 2121, the class-level rule fails with an empty path.
        assertThat(check(ftp.setFromPort(2122))).containsExactly("FtpDataConnectionDtoConstraint:");
    }
}
