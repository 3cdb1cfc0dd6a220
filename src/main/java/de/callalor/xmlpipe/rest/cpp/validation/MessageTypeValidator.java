package de.callalor.xmlpipe.rest.cpp.validation;

import de.seldadex.xmlpipe.config.ISchemataConfig;

import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class MessageTypeValidator implements ConstraintValidator<MessageTypeConstraint, List<String>> {

	private final ISchemataConfig schemataConfig;

	public MessageTypeValidator(ISchemataConfig schemataConfig) {
		this.schemataConfig = schemataConfig;
	}

	@Override
	public boolean isValid(List<String> value, ConstraintValidatorContext context) {
		// Valid only if every id resolves to schema data. An empty list is valid, and so is null,
		// which @NotNull rejects.
		return value == null || value.stream().noneMatch(id -> schemataConfig.findSchemaDataById(id) == null);
	}
}
