/*
 * Describes the messenger's current license state for the REST layer: its name, the licensee,
 * remaining days, the grace period, which packagers are enabled, partner limits and the license
 * serial number. Every setter returns the same instance, so MessengerActivationService builds one
 * in a single chained expression. The validation annotations only act when a validator is run on
 * the object. Primitive fields that are never set keep 0 or false.
 */
package de.callalor.xmlpipe.rest.activation;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

/**
 * DataHolder for the messenger activation information.
 */
@Validated
@Schema(description = "Holds the information about the license state of the messenger.")
public class MessengerActivationDto {

    @Schema(description = "The name of the Messenger")
    @TrimmedField
    @NotNull
    @Size(max = 100)
    private String messengerName;

    /**
     * MessengerActivationService fills this from the activation manager's company name.
     */
    @Schema(description = "The name of the license")
    @TrimmedField
    @NotNull
    @Size(max = 100)
    private String licenseName;

    /**
     * Copied unchanged from the activation manager; no lower or upper bound is checked here.
     */
    @Schema(description = "Indicates how many days the license is still valid.")
    private long daysLeft;

    /**
     * Copied from the manager's calculateGracePeriod result; like daysLeft it is a plain long with
     * no validation bound.
     */
    @Schema(description = "Specifies how many days the activation check may still be unsuccessful before the messenger "
            + "is deactivated, which means that messages can neither be sent nor received. "
            + "An unsuccessful activation check usually happens when the license server cannot be reached for some reason.")
    private long gracePeriod;

    @Schema(description = "Indicator if the cluster mode of the Messenger is supported.")
    private boolean cluster;

    @Schema(description = "Indicator if the ebXML 2.0 packager of the Messenger is supported.")
    private boolean ebxml2;

    /**
     * Serialized and read under the JSON key as1_as2_as3 rather than the field name, so renaming
     * the field does not change the wire format. Clients must use that key.
     */
    @JsonProperty("as1_as2_as3")
    @Schema(description = "Indicator if the AS1, AS2 and AS3 packager of the Messenger is supported.")
    private boolean as123;

    @Schema(description = "Indicator if the AS4 packager of the Messenger is supported.")
    private boolean as4;

    @Schema(description = "Indicator if the plain packager of the Messenger is supported.")
    private boolean plain;

    @Schema(description = "Maximum number of supported local partners")
    @Min(1)
    private int maximumLocalPartners;

    @Schema(description = "Maximum number of supported remote partners")
    @Min(1)
    private int maximumRemotePartners;

    /**
     * Boxed so it can be null; the service leaves it null when the manager has no license
     * certificate.
     */
    @Schema(description = "Serial number of the Messenger license")
    private Long licenseSerialNumber;

    public String getMessengerName() {
        return messengerName;
    }

    /**
     * The setters return this so calls chain, and none of them checks its argument.
     */
    public MessengerActivationDto setMessengerName(String messengerName) {
        this.messengerName = messengerName;
        return this;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public MessengerActivationDto setLicenseName(String licenseName) {
        this.licenseName = licenseName;
        return this;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public MessengerActivationDto setDaysLeft(long daysLeft) {
        this.daysLeft = daysLeft;
        return this;
    }

    public long getGracePeriod() {
        return gracePeriod;
    }

    public MessengerActivationDto setGracePeriod(long gracePeriod) {
        this.gracePeriod = gracePeriod;
        return this;
    }

    public boolean isCluster() {
        return cluster;
    }

    public MessengerActivationDto setCluster(boolean cluster) {
        this.cluster = cluster;
        return this;
    }

    public boolean isEbxml2() {
        return ebxml2;
    }

    public MessengerActivationDto setEbxml2(boolean ebxml2) {
        this.ebxml2 = ebxml2;
        return this;
    }

    public boolean isAs123() {
        return as123;
    }

    public MessengerActivationDto setAs123(boolean as123) {
        this.as123 = as123;
        return this;
    }

    public boolean isAs4() {
        return as4;
    }

    public MessengerActivationDto setAs4(boolean as4) {
        this.as4 = as4;
        return this;
    }

    public boolean isPlain() {
        return plain;
    }

    public MessengerActivationDto setPlain(boolean plain) {
        this.plain = plain;
        return this;
    }

    public int getMaximumLocalPartners() {
        return maximumLocalPartners;
    }

    public MessengerActivationDto setMaximumLocalPartners(int maximumLocalPartners) {
        this.maximumLocalPartners = maximumLocalPartners;
        return this;
    }

    public int getMaximumRemotePartners() {
        return maximumRemotePartners;
    }

    public MessengerActivationDto setMaximumRemotePartners(int maximumRemotePartners) {
        this.maximumRemotePartners = maximumRemotePartners;
        return this;
    }

    public Long getLicenseSerialNumber() {
        return licenseSerialNumber;
    }

    public MessengerActivationDto setLicenseSerialNumber(Long licenseSerialNumber) {
        this.licenseSerialNumber = licenseSerialNumber;
        return this;
    }
}
