/*
 * Checks a String as null, a lone asterisk, a dotted IPv4 address or an IPv6 literal, trying cheap
 * patterns before the JDK parser.
 */
package de.callalor.xmlpipe.rest.validation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates {@link IpAddressOrAsteriskConstraint}. Host names are refused; nothing is looked up.
 */
public class IpAddressOrAsteriskValidator implements ConstraintValidator<IpAddressOrAsteriskConstraint, String> {

	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	private static final Pattern IPV6_CHARACTERS = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		if (value == null || "*".equals(value) || IPV4.matcher(value).matches()) {
			return true;
		}
		// Only hex digits, colons and dots with at least one colon reach the parser, so host names
		// and zone suffixes such as %eth0 fail here.
		if (!IPV6_CHARACTERS.matcher(value).matches()) {
			return false;
		}
		try {
			// In brackets the text is parsed as an IPv6 literal only, never looked up as a name.
			InetAddress.getByName("[" + value + "]");
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
