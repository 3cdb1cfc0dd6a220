/*
 * Pairs a type code with a value to form one piece of a notification subject. Lombok supplies the
 * accessors and both constructors.
 */
package de.seldadex.xmlpipe.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One part of a notification mail's subject.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubjectElement {

    /**
     * Codes for the type field. How value is read depends on which code is set.
     */
    public static final int TYPE_VARIABLE = 1;
    public static final int TYPE_XPATH = 2;
    public static final int TYPE_TEXT = 3;

    /** {@link #TYPE_VARIABLE}, {@link #TYPE_XPATH} or {@link #TYPE_TEXT}. */
    private int type;
    private String value;
}
