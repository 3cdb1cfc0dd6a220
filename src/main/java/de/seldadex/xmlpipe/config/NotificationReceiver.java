/*
 * Plain data holder for one notification address with its event ids, HTML-attachment flag and
 * subject parts; both lists start empty.
 */
package de.seldadex.xmlpipe.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * An e-mail address notified of message events.
 */
@Data
public class NotificationReceiver {

    private String email;
    private List<Integer> eventIds = new ArrayList<>();
    private boolean withHtmlAttachment;
    private List<SubjectElement> subjectElements = new ArrayList<>();
}
