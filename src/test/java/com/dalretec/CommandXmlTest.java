/*
 * Parses the XML that EngineCommandGenerator and EntryModel.asXML produce and checks its
 * structure. A generator yields one command, the last command ID set wins, and parameters keep
 * their order with type, name and escaped text. Entry fields are written in decimal.
 */
package com.dalretec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The XML that the engine is sent.
 */
public class CommandXmlTest
{
    @BeforeClass
    public static void images() throws Exception
    {
        TestDisks.write();
    }

    /**
     * Builds a DOM with the standard JAXP parser; a malformed string, such as one with unescaped
     * markup characters, fails the test with a parse exception.
     */
    static Document parse(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void generatorWritesOneCommandWithItsParametersInOrder() throws Exception
    {
        EngineCommandGenerator gen = new EngineCommandGenerator();
        // A second setCommandID replaces the first: the document is expected to hold one command,
        // BACKUP, and no COMMIT.
        gen.setCommandID(EngineCommandGenerator.CID_COMMIT);
        gen.setCommandID(EngineCommandGenerator.CID_BACKUP);
        // The file name carries <, >, & and quotes, so the generator must escape them for
        // getTextContent to return the name unchanged.
        gen.addParameter(EngineCommandGenerator.PT_STRING, "filename", "/tmp/a<b>&\"c\".plf");
        gen.addParameter(EngineCommandGenerator.PT_INT8, "DISK", "1");

        Element root = parse(gen.toString()).getDocumentElement();
        assertEquals("DalretecData", root.getTagName());
        // The command element is expected to be the first child of EngineCommand, with no
        // whitespace text node before it.
        Element command = (Element)root.getElementsByTagName("EngineCommand").item(0).getFirstChild();
        assertEquals("command", command.getTagName());
        assertEquals("BACKUP", command.getAttribute("commandID"));
        NodeList params = command.getElementsByTagName("parameter");
        assertEquals(2, params.getLength());
        Element file = (Element)params.item(0);
        assertEquals("STRING", file.getAttribute("parameterType"));
        assertEquals("filename", file.getAttribute("parameterName"));
        assertEquals("/tmp/a<b>&\"c\".plf", file.getTextContent());
        assertEquals("DISK", ((Element)params.item(1)).getAttribute("parameterName"));
    }

    @Test
    public void entryXmlTurnsHexIntoDecimal() throws Exception
    {
        EntryModel e = new DiskModel(0, JEngine.getInstance()).getTable(0).getEntry(0);
        e.setValue(EntryModel.KEY_TYPE, "0x0f");
        // A non-numeric length shows that asXML copies that field through as it stands.
        e.setValue(EntryModel.KEY_LENGTH, "not checked");

        Element entry = parse(e.asXML()).getDocumentElement();
        // Disk 0's first MBR entry has active flag 0x80, written as 128; its end cylinder is 3
        // because the partition ends at LBA 63 + 64197 - 1 = 64259, and 64259 / 16065 = 3.
        assertEquals("128", text(entry, "ActiveFlag"));
        assertEquals("15", text(entry, "PartitionType"));
        assertEquals("3", text(entry, "EndCylinder"));
        assertEquals("INT_16", ((Element)entry.getElementsByTagName("EndCylinder").item(0)).getAttribute("Type"));
        assertEquals("not checked", text(entry, "Length"));

        // The test pins -1, not 8, for an active value of 0x8, so this field is not converted the
        // way PartitionType is.
        e.setValue(EntryModel.KEY_ACTIVE, "0x8");
        assertEquals("-1", text(parse(e.asXML()).getDocumentElement(), "ActiveFlag"));
    }

    /**
     * Text of the first descendant with the tag; a missing tag makes item(0) null and the call
     * throws a NullPointerException.
     */
    static String text(Element e, String tag)
    {
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }
}
