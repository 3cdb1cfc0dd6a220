/*
 * Holds the current product licence of the messenger, derived by the licensing library from an
 * activation or a licence certificate kept in the activation folder of the home. The constructor
 * creates the folder, loads or creates an RSA identification, and then verifies again whatever is
 * installed. The two import methods verify first, write their file, remove the other kind, and
 * only then replace the licence. Every getter reads the volatile licence once into a local, so a
 * concurrent import cannot swap it between the null check and its use.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.ActivationRequest;
import de.seldadex.activation.ActivationVerifier;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.activation.ProductLicense;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The messenger's activation manager. It keeps, in the folder {@code activation} of the messenger
 * home, this installation's identification and the activation or licence that the licensing
 * library accepted. What it reports comes only from what the library accepted, at the install or
 * again at the start; with nothing accepted it reports no company, no days, no grace period, no
 * features, no partners and no licence certificate.
 */
@Component
public class MessengerActivation {

    /**
     * Feature names passed to the licence's isFeatureEnabled check; each is*Enabled method below
     * asks for one of them.
     */
    public static final String FEATURE_CLUSTER = "cluster";
    public static final String FEATURE_EBXML2 = "ebxml2";
    public static final String FEATURE_ASX = "as1_as2_as3";
    public static final String FEATURE_AS4 = "as4";
    public static final String FEATURE_PLAIN = "plain";

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.MessengerActivation");
    private static final String KEY_ALGORITHM = "RSA";

    private final Path activationFolder;
    private final Path activationFile;
    private final Path licenseFile;
    private final ProductIdentification productIdentification;
    /**
     * Null while nothing is accepted; written only by the constructor and the synchronized
     * imports, and read without locking.
     */
    private volatile ProductLicense productLicense;

    public MessengerActivation(File messengerHome, IProductStateChecker productStateChecker) throws IOException {
        this.activationFolder = messengerHome.toPath().resolve("activation");
        this.activationFile = activationFolder.resolve("activation.dat");
        this.licenseFile = activationFolder.resolve("license.pem");
        // Created before the identification file is written into it; an existing folder is kept.
        Files.createDirectories(activationFolder);
        this.productIdentification = loadOrCreateIdentification(activationFolder.resolve("identification.properties"));
        // Needs the identification loaded on the line above, because an installed activation is
        // built with its private key.
        this.productLicense = verifyInstalled(productStateChecker);
    }

    public String getCompanyName() {
        ProductLicense license = productLicense;
        return license == null ? null : license.getCompanyName();
    }

    public long getDaysLeft() {
        ProductLicense license = productLicense;
        // Counts whole days from today to the end date and floors at zero: an end ten days ahead
        // gives 10, and one three days past gives -3 and so 0.
        return license == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), license.getValidUntil()));
    }

    /**
     * @return the days the activation check may still fail before the messenger is deactivated
     */
    public long calculateGracePeriod() {
        ProductLicense license = productLicense;
        // Zero when nothing is accepted.
        return license == null ? 0 : license.getGracePeriodDays();
    }

    public boolean isClusterModeEnabled() {
        return isFeatureEnabled(FEATURE_CLUSTER);
    }

    public boolean isEbXML2MessagingEnabled() {
        return isFeatureEnabled(FEATURE_EBXML2);
    }

    public boolean isASxMessagingEnabled() {
        return isFeatureEnabled(FEATURE_ASX);
    }

    public boolean isAS4MessagingEnabled() {
        return isFeatureEnabled(FEATURE_AS4);
    }

    public boolean isPlainMessagingEnabled() {
        return isFeatureEnabled(FEATURE_PLAIN);
    }

    public int getLocalProfilesMaxSize() {
        ProductLicense license = productLicense;
        return license == null ? 0 : license.getMaxLocalProfiles();
    }

    public int getRemoteProfilesMaxSize() {
        ProductLicense license = productLicense;
        return license == null ? 0 : license.getMaxRemoteProfiles();
    }

    public X509Certificate getLicenseCert() {
        ProductLicense license = productLicense;
        return license == null ? null : license.getLicenseCert();
    }

    public ProductIdentification getProductIdentification() {
        return productIdentification;
    }

    /**
     * Installs the activation if the licensing library accepts it; it replaces what was installed.
     *
     * @throws ActivationException if the library refuses it or it cannot be kept
     */
    public synchronized void importActivation(IProductStateChecker productStateChecker, Activation activation)
            throws ActivationException {
        // Verification comes first, so a refused activation throws before anything on disk or in
        // memory changes.
        ProductLicense license = ActivationVerifier.verifyActivation(productStateChecker, activation);
        // Writes activation.dat and deletes license.pem, so at most one kind of installation stays
        // on disk.
        install(activationFile, activation.getData(), licenseFile);
        // Set only after both file steps have succeeded; if writing fails, the previous licence
        // stays in effect.
        productLicense = license;
    }

    /**
     * Installs the licence certificate if the licensing library accepts it; it replaces what was
     * installed.
     *
     * @throws ActivationException if the library refuses it or it cannot be kept
     */
    public synchronized void importLicense(X509Certificate licenseCert) throws ActivationException {
        ProductLicense license = ActivationVerifier.verifyLicense(licenseCert);
        try {
            // Stores the DER encoding in license.pem and removes activation.dat; the X.509
            // CertificateFactory used at start reads DER as well as PEM.
            install(licenseFile, licenseCert.getEncoded(), activationFile);
        } catch (GeneralSecurityException e) {
            throw new ActivationException("The licence certificate cannot be encoded", e);
        }
        productLicense = license;
    }

    /**
     * Builds a request for an activation of this installation, named by the system property
     * {@code messenger.name}.
     */
    public ActivationRequest generateActivationRequest(IRequestExtensionBuilder requestExtensionBuilder) {
        // The installation id and public key come from the identification; the name is null when
        // the system property is unset.
        return new ActivationRequest(productIdentification.getInstallationId(), productIdentification.getPublicKey(),
                System.getProperty("messenger.name"), requestExtensionBuilder.buildExtensions());
    }

    private boolean isFeatureEnabled(String feature) {
        ProductLicense license = productLicense;
        return license != null && license.isFeatureEnabled(feature);
    }

    /**
     * The file is written whole, replacing any earlier content, before the replaced file is
     * deleted; an IOException from either step becomes an ActivationException.
     */
    private void install(Path file, byte[] data, Path replaced) throws ActivationException {
        try {
            Files.write(file, data);
            Files.deleteIfExists(replaced);
        } catch (IOException e) {
            throw new ActivationException("The activation or licence cannot be kept in " + activationFolder, e);
        }
    }

    /** What is kept in the home counts only if the licensing library accepts it again now. */
    private ProductLicense verifyInstalled(IProductStateChecker productStateChecker) throws IOException {
        try {
            // The activation file wins: license.pem is checked only when no activation.dat exists.
            if (Files.isRegularFile(activationFile)) {
                return ActivationVerifier.verifyActivation(productStateChecker,
                        new Activation(Files.readAllBytes(activationFile), productIdentification.getPrivateKey()));
            }
            if (Files.isRegularFile(licenseFile)) {
                return ActivationVerifier.verifyLicense((X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(licenseFile))));
            }
        } catch (ActivationException | GeneralSecurityException e) {
            // A refused or unreadable installation is logged and leaves the messenger unactivated;
            // an IOException while reading the file is not caught here and fails the constructor.
            LOG.warn("The installed activation or licence is not valid, the messenger is not activated: {}",
                    e.getMessage());
        }
        return null;
    }

    private static ProductIdentification loadOrCreateIdentification(Path file) throws IOException {
        try {
            KeyPair keyPair;
            // An existing file is always reused, so the installation id, a hash of the public key,
            // stays the same across starts.
            if (Files.isRegularFile(file)) {
                Properties properties = new Properties();
                try (InputStream in = Files.newInputStream(file)) {
                    properties.load(in);
                }
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                Base64.Decoder decoder = Base64.getDecoder();
                // A missing key property makes decode throw NullPointerException, and bad Base64
                // throws IllegalArgumentException; both are caught below along with
                // GeneralSecurityException.
                keyPair = new KeyPair(
                        keyFactory.generatePublic(new X509EncodedKeySpec(decoder.decode(properties.getProperty("publicKey")))),
                        keyFactory.generatePrivate(new PKCS8EncodedKeySpec(decoder.decode(properties.getProperty("privateKey")))));
            } else {
                // A 2048-bit RSA pair; the public key is stored in its X.509 encoding and the
                // private key in PKCS#8, the same specs used when reading.
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
                Properties properties = new Properties();
                Base64.Encoder encoder = Base64.getEncoder();
                properties.setProperty("publicKey", encoder.encodeToString(keyPair.getPublic().getEncoded()));
                properties.setProperty("privateKey", encoder.encodeToString(keyPair.getPrivate().getEncoded()));
                try (OutputStream out = Files.newOutputStream(file)) {
                    properties.store(out, "Identification of this messenger installation");
                }
                LOG.info("Created the identification of this installation in {}", file);
            }
            return new ProductIdentification(fingerprint(keyPair.getPublic()), keyPair);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            // A damaged file stops the constructor instead of being replaced, since a new key pair
            // would give a new installation id.
            throw new IOException("The identification in " + file + " cannot be read", e);
        }
    }

    /** The installation identifier: the SHA-256 fingerprint of its public key. */
    private static String fingerprint(PublicKey publicKey) throws GeneralSecurityException {
        // The 32 digest bytes become 64 lowercase hex characters.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(publicKey.getEncoded()));
    }
}
