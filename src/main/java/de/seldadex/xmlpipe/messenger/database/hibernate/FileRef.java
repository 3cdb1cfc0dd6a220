/*
 * Maps one file reference row with a database-generated id. This side owns the MESSAGE_ID join,
 * and Message.fileRefs only mirrors it. The message is fetched lazily, so it must be read while
 * the session that loaded the row is open.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of FILE_REF: the name of a payload file of a message, in the message's folder.
 */
@Entity
@Table(name = "FILE_REF")
@Getter
@Setter
public class FileRef {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MESSAGE_ID")
    private Message message;

    @Column(name = "FILE_NAME")
    private String fileName;
}
