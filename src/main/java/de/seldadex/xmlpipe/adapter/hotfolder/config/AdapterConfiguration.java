/*
 * JAXB root of the adapter configuration file, with accessors generated by Lombok's @Data. Each
 * HotFolderAdapter element becomes one list entry, and the list starts empty, so a file without
 * entries yields no hot folders.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * The root of the adapter configuration file: the messenger's hot-folder adapters.
 */
@Data
@XmlRootElement(name = "AdapterConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class AdapterConfiguration {

    @XmlElement(name = "HotFolderAdapter")
    private List<HotFolderAdapter> hotFolderAdapters = new ArrayList<>();
}
