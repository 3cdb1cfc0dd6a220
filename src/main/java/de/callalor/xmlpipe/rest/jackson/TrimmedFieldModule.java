/*
 * Registers a bean deserializer modifier that installs a trimming deserializer for every String
 * property annotated TrimmedField. Values are therefore trimmed while JSON is read, before Bean
 * Validation sees them. As a Spring component, the module is registered with Spring Boot's
 * ObjectMapper.
 */
package de.callalor.xmlpipe.rest.jackson;

import java.io.IOException;

import org.springframework.stereotype.Component;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.BeanDeserializerBuilder;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * Jackson module, picked up by Boot's object mapper, that trims the String fields marked with
 * {@link TrimmedField} when JSON is read.
 */
@Component
public class TrimmedFieldModule extends SimpleModule {

    private static final long serialVersionUID = 1L;

    public TrimmedFieldModule() {
        setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public BeanDeserializerBuilder updateBuilder(DeserializationConfig config, BeanDescription beanDesc,
                    BeanDeserializerBuilder builder) {
                builder.getProperties().forEachRemaining(property -> {
                    // Both the raw type and the annotation must match, so TrimmedField on a
                    // non-String field has no effect.
                    if (property.getType().hasRawClass(String.class) && property.getAnnotation(TrimmedField.class) != null) {
                        // withValueDeserializer returns a new property, and addOrReplaceProperty
                        // with true replaces the original one.
                        builder.addOrReplaceProperty(property.withValueDeserializer(new TrimmingDeserializer()), true);
                    }
                });
                return builder;
            }
        });
    }

    private static class TrimmingDeserializer extends StdScalarDeserializer<String> {

        private static final long serialVersionUID = 1L;

        TrimmingDeserializer() {
            super(String.class);
        }

        @Override
        public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // Delegates to Jackson's standard String handling and trims the result, so "  AS4 "
            // becomes "AS4" and a null stays null.
            String value = StringDeserializer.instance.deserialize(p, ctxt);
            return value == null ? null : value.trim();
        }
    }
}
