/*
 * Maps one log entry row. Its id comes from Hibernate's increment generator when an entity is
 * saved without one: the generator starts from the highest id in the table and counts up in
 * memory, so with 41 the highest, the next entities get 42, 43 and so on. The message and log code
 * ids are plain columns, not associations, so loading a row never joins MESSAGE or LOG_MESSAGE.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of MESSAGE_LOG: one process log entry of a message. The columns are in the order that the
 * plain insert of MessageLogDAO binds: id, timestamp, message database id, log code, text. Ids are
 * normally given by MessageLogDAO; an entity saved without one gets the next free id.
 */
@Entity
@Table(name = "MESSAGE_LOG")
@Getter
@Setter
public class MessageLog {

    @Id
    @GeneratedValue(generator = "messageLogIncrement")
    @GenericGenerator(name = "messageLogIncrement", strategy = "increment")
    @Column(name = "ID")
    private Long id;

    @Column(name = "LOG_TIMESTAMP")
    private long timestamp;

    @Column(name = "MESSAGE_ID")
    private long messageID;

    @Column(name = "LOG_MESSAGE_ID")
    private Integer logMessageID;

    @Column(name = "ADDITIONAL_TEXT")
    private String additionalText;
}
