/*
 * Builds an AdapterDto from an AdapterInfo, copying its identity and capability flags and adding a
 * live status message fetched through an IAdapterAccess. The status is reduced to plain text by
 * cleanAdapterStatus, which keeps <br> line breaks as newline characters.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.springframework.stereotype.Component;

@Component
public class AdapterDtoFactory implements IDtoCreateFactory<AdapterDto, AdapterInfo> {

    /**
     * Regex-escaped marker. As a replacement string it inserts $NEWLINE$, and as a pattern it
     * matches that literal text, so one constant serves both replaceAll calls.
     */
    public static final String NEWLINE = "\\$NEWLINE\\$";
    private IAdapterAccessFactory adapterAccessFactory;

    public AdapterDtoFactory(IAdapterAccessFactory adapterAccessFactory) {
        this.adapterAccessFactory = adapterAccessFactory;
    }

    @Override
    public AdapterDto create(AdapterInfo adapterInfo) {
        String adapterStatus;
        try {
            // A failing adapter lookup or status call does not fail the DTO build; the exception
            // message goes into the status text instead.
            IAdapterAccess adapterAccess = adapterAccessFactory.getAdapterAccess(adapterInfo);
            adapterStatus = adapterAccess.getStatusMessage();
        } catch (AdapterAccessException e) {
            adapterStatus = "No adapter info available" + e.getMessage();
        }

        return new AdapterDto()
                .setId(adapterInfo.getId())
                .setAddress(adapterInfo.getAddress())
                .setStatus(cleanAdapterStatus(adapterStatus))
                .setSupportsAcknowledgements(adapterInfo.supportsAcknowledgements())
                .setSupportsAttachments(adapterInfo.supportsAttachments())
                .setAcceptsPartnerChangeEvents(adapterInfo.acceptsPartnerChangeEvents())
                .setAcceptsPartnerCertificateChangeEvents(adapterInfo.acceptsPartnerCertificateChangeEvents())
                .setAcceptsAgreementChangeEvents(adapterInfo.acceptsAgreementChangeEvents())
                .setSupportsStatusResponses(adapterInfo.supportsStatusResponses())
                .setSupportsErrorNotifications(adapterInfo.supportsErrorNotifications())
                .setDown(adapterInfo.isDown())
                .setMaximumThreads(adapterInfo.getMaximumThreads());
    }

    // Strips HTML from the status text, keeping <br> tags as line breaks
    protected String cleanAdapterStatus(String originAdapterStatus) {
        // Jsoup's text() collapses whitespace, so <br>, <br/> and their case variants are first
        // swapped for the marker and turned into \n afterwards. For example, "a<BR>b<i>c</i>"
        // becomes "a$NEWLINE$bc" after parsing and then "a\nbc".
        if (StringUtils.isNotBlank(originAdapterStatus)) {
            return Jsoup.parse(originAdapterStatus.replaceAll("<[bB][rR]/?>", NEWLINE))
                .text()
                .replaceAll(NEWLINE, "\n");
        }
        // A null, empty or whitespace-only status yields an empty string rather than null.
        return "";
    }

}
