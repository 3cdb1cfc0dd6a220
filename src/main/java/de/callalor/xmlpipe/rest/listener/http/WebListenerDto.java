/*
 * Bundles the HTTP and HTTPS listener settings with a shared message-size limit. Either listener
 * may be null, since neither field is @NotNull. When a listener is present, @Valid cascades into
 * it and on down to its connection. Setters return this for chaining; equals, hashCode and
 * toString use all three fields.
 */
package de.callalor.xmlpipe.rest.listener.http;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the configuration of the HTTP and HTTPS listeners.")
public class WebListenerDto {
    @Valid
    @Schema(description = "The configuration of the HTTP listener.")
    private HttpListenerDto httpListener;
    @Valid
    @Schema(description = "The configuration of the HTTPS listener.")
    private HttpsListenerDto httpsListener;
    @NotNull
    @Min(1)
    @Max(1073741824L)
    @Schema(
            description =
                    "Maximal data size of a message in Byte which is forwarded to the messenger. " +
                            "If the size of a message exceeds this value, the message will be rejected."
    )
    private Long maxDataSize;

    public HttpListenerDto getHttpListener() {
        return httpListener;
    }

    public WebListenerDto setHttpListener(HttpListenerDto httpListener) {
        this.httpListener = httpListener;
        return this;
    }

    public HttpsListenerDto getHttpsListener() {
        return httpsListener;
    }

    public WebListenerDto setHttpsListener(HttpsListenerDto httpsListener) {
        this.httpsListener = httpsListener;
        return this;
    }

    public Long getMaxDataSize() {
        return maxDataSize;
    }

    public WebListenerDto setMaxDataSize(Long maxDataSize) {
        this.maxDataSize = maxDataSize;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebListenerDto)) return false;
        WebListenerDto that = (WebListenerDto) o;
        return Objects.equals(httpListener, that.httpListener) &&
                Objects.equals(httpsListener, that.httpsListener) &&
                Objects.equals(maxDataSize, that.maxDataSize);
    }

    /**
     * Objects.hash accepts null listeners, so two instances that both lack an HTTPS listener still
     * hash consistently with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(httpListener, httpsListener, maxDataSize);
    }

    @Override
    public String toString() {
        return "WebListenerDto{" +
                "httpListener=" + httpListener +
                ", httpsListener=" + httpsListener +
                ", maxDataSize=" + maxDataSize +
                '}';
    }
}
