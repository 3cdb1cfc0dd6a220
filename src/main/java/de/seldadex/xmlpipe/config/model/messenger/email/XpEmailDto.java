/*
 * Groups the inbound and outbound email settings into one object, with setters that return this so
 * both parts can be set in one chained expression. Either part may be null, and equals, hashCode
 * and toString pass both parts to the nested DTOs' own methods.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import java.util.Objects;

public class XpEmailDto {

    private XpEmailInboundDto inboundDto;

    private XpEmailOutboundDto outboundDto;

    public XpEmailInboundDto getInboundDto() {
        return inboundDto;
    }

    public XpEmailDto setInboundDto(XpEmailInboundDto inboundDto) {
        this.inboundDto = inboundDto;
        return this;
    }

    public XpEmailOutboundDto getOutboundDto() {
        return outboundDto;
    }

    public XpEmailDto setOutboundDto(XpEmailOutboundDto outboundDto) {
        this.outboundDto = outboundDto;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof XpEmailDto))
            return false;
        XpEmailDto that = (XpEmailDto) o;
        // Two instances match when each part is equal by the nested DTO's equals or null on both
        // sides.
        return Objects.equals(inboundDto, that.inboundDto) && Objects.equals(outboundDto, that.outboundDto);
    }

    @Override
    public int hashCode() {
        return Objects.hash(inboundDto, outboundDto);
    }

    @Override
    public String toString() {
        return "XpEmailDto{" +
            "inboundDto=" + inboundDto +
            ", outboundDto=" + outboundDto +
            '}';
    }
}
