/*
 * Maps one log code row. Its id is not generated, so each row must be saved with its id set. The
 * log type and both component fields are stored as int codes. The database health check counts
 * this table to probe the database.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of LOG_MESSAGE: the text of one log code. {@code type} is 0 for information, 1 for a
 * warning and 2 for an error; the components name where the logged step starts and ends
 * (0 messenger, 1 back-end adapter, 2 partner).
 */
@Entity
@Table(name = "LOG_MESSAGE")
@Getter
@Setter
public class LogMessage {

    @Id
    @Column(name = "ID")
    private Integer id;

    @Column(name = "LOG_TYPE")
    private int type;

    @Column(name = "LOG_TEXT")
    private String text;

    @Column(name = "BEGIN_COMPONENT")
    private int beginComponent;

    @Column(name = "END_COMPONENT")
    private int endComponent;
}
