/*
 * Issues and revokes JWT bearer tokens over REST. /authenticate checks the credentials and answers
 * with a token. If the password has expired and the request carries a non-blank newPassword, it
 * first rejects a password that was used before, stores the new one, and then issues the token.
 * /refreshToken issues a fresh token for the principal already attached to the request. /logout
 * hands the bearer token to the blacklist service.
 */
package de.callalor.xmlpipe.rest.authentication;

import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.jwt.JwtTokenUtil;
import de.callalor.xmlpipe.rest.jwt.TokenBlacklistService;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.security.OldPasswordChecker;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.security.SecurityRequirements;

import java.security.Principal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@Validated
public class AuthenticationController {
	public static final String DOCUMENTATION_TAG = "Authentication";
	private final AuthenticationManager authenticationManager;
	private final JwtTokenUtil jwtTokenUtil;
	private final ICallalorUserDetailsService userDetailsService;
	private final CallalorPasswordEncoder passwordEncoder;

	private final OldPasswordChecker oldPasswordChecker;
	private final ExceptionDtoFactory exceptionDtoFactory;
	private final TokenBlacklistService tokenBlacklistService;

	public AuthenticationController(AuthenticationManager authenticationManager, JwtTokenUtil jwtTokenUtil,
			ICallalorUserDetailsService userDetailsService, CallalorPasswordEncoder passwordEncoder,
			OldPasswordChecker oldPasswordChecker, ExceptionDtoFactory exceptionDtoFactory,
			TokenBlacklistService tokenBlacklistService) {
		this.authenticationManager = authenticationManager;
		this.jwtTokenUtil = jwtTokenUtil;
		this.userDetailsService = userDetailsService;
		this.passwordEncoder = passwordEncoder;
		this.oldPasswordChecker = oldPasswordChecker;
		this.exceptionDtoFactory = exceptionDtoFactory;
		this.tokenBlacklistService = tokenBlacklistService;
	}

	@Operation(summary = "Authenticate a user", description = "After successful login a bearer token is returned for authenticated api operations.", tags = DOCUMENTATION_TAG)
	@SecurityRequirements
	@RequestMapping(value = "/authenticate", method = RequestMethod.POST)
	@RequestBody(content = @Content(examples = @ExampleObject("{ \"username\": \"xpadmin\", \"password\": \"xppass\" }")))
	public ResponseEntity<JwtResponse> createAuthenticationToken(@org.springframework.web.bind.annotation.RequestBody @Valid JwtRequest authenticationRequest,
			HttpServletRequest request) throws Exception {

		// Only CredentialsExpiredException is caught, so bad credentials and other account status
		// failures thrown by authenticate leave this method unchanged.
		try {
			authenticate(authenticationRequest.getUsername(), authenticationRequest.getPassword());
		} catch (CredentialsExpiredException ex) {
			// Without a non-blank newPassword, the expired-credentials exception is rethrown to
			// the caller unchanged.
			if (!StringUtils.isNotBlank(authenticationRequest.getNewPassword())) {
				throw ex;
			}

			// The cast is needed because the password-history check takes ICallalorUserDetails,
			// not plain UserDetails.
			ICallalorUserDetails userDetails = (ICallalorUserDetails) userDetailsService
					.loadUserByUsername(authenticationRequest.getUsername());
			if (oldPasswordChecker.isPasswordAlreadyUsed(userDetails, authenticationRequest.getNewPassword())) {
				throw new PasswordReuseException("newPassword: " + "Password has already been used. "
						+ "Please choose a different one.");
			}

			// After the password change the catch block ends and the flow goes on to issue a
			// token, with no second call to authenticate.
			changePassword(authenticationRequest.getUsername(), authenticationRequest.getNewPassword());

		}

		// The user is loaded again after any password change, so the token is built from the
		// current stored state of the user.
		UserDetails userDetails = userDetailsService.loadUserByUsername(authenticationRequest.getUsername());

		String token = jwtTokenUtil.generateToken(userDetails, request, new Date());

		return ResponseEntity.ok(new JwtResponse(token, authenticationRequest.getUsername()));
	}

	/**
	 * The new password is set first and then persisted by save(); the order matters because save()
	 * stores whatever was set before it.
	 */
	private void changePassword(String username, String password) throws Exception {

		userDetailsService.setPasswordForUser(username, password, false);
		userDetailsService.save();

	}

	@Operation(summary = "Get a new JSON Web Token", description = "before a JSON Web Token expires, a new token can be fetched from this endpoint. This requires a still valid JSON Web Token", tags = DOCUMENTATION_TAG)
	@RequestMapping(value = "/refreshToken", method = RequestMethod.GET)
	public ResponseEntity<JwtResponse> refreshAuthenticationToken(HttpServletRequest httpServletRequest)
			throws Exception {

		// This relies on the request having been authenticated with a still-valid token, since the
		// principal's name is used directly.
		Principal user = httpServletRequest.getUserPrincipal();

		UserDetails userDetails = userDetailsService.loadUserByUsername(user.getName());

		String token = jwtTokenUtil.generateToken(userDetails, httpServletRequest, new Date());

		return ResponseEntity.ok(new JwtResponse(token, user.getName()));
	}

	@Operation(summary = "Logout and invalidate JWT Token", description = "after this method is call, the token will be blacklisted until messenger restart", tags = DOCUMENTATION_TAG)
	@RequestMapping(value = "/logout", method = RequestMethod.GET)
	public ResponseEntity<Void> logout(HttpServletRequest httpServletRequest)
			throws Exception {

		// The header is expected in the form "Bearer <token>", and substring(7) drops the seven
		// characters of "Bearer " (six letters and a space). For example, "Bearer abc.def.ghi"
		// yields "abc.def.ghi".
		final String requestTokenHeader = httpServletRequest.getHeader("Authorization");
		tokenBlacklistService.blacklistToken(requestTokenHeader.substring(7));
		return ResponseEntity.ok().build();
	}

	/**
	 * The Authentication is built by the user details service and checked by the manager; its
	 * return value is ignored, so only a thrown exception signals failure.
	 */
	private void authenticate(String username, String password) throws AccountStatusException {

		Authentication authentication = userDetailsService.createAuthenticationToken(username, password);
		authenticationManager.authenticate(authentication);
	}

}
