package com.dalretec;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates an XML-based string used to communicate with the disk engine.
 * Requires the Apache implementation of the W3C DOM interface, which is available
 * at:  xml.apache.org
 */
class EngineCommandGenerator{
  /**
   * The tree is ROOT_TAG > ENGINECOMMAND_TAG > COMMAND_TAG, with parameters as children of
   * COMMAND_TAG.
   */
  private Document doc;
  private Element root; //Stores ROOT_TAG tag
  private Element eCommand; //Stores all tags below this level
  private Element command;  //Stores COMMAND_TAG, stores parameters

  public static String ROOT_TAG = "DalretecData";
  public static String ENGINECOMMAND_TAG = "EngineCommand";
  public static String COMMAND_TAG = "command";
  public static String PARAM_TAG = "parameter";

  //Param types
  public static String PT_INT8    = "INT_8";
  public static String PT_INT16   = "INT_16";
  public static String PT_INT32   = "INT_32";
  public static String PT_STRING  = "STRING";

  //Command ID Strings

  //Bunch of boilerplate "name" strings for commandIDs
  public static String CID_ATTR = "commandID";
  public static String CID_SET_PARTITION_ENTRY = "SET_PARTITION_ENTRY";
  public static String CID_BACKUP = "BACKUP";
  public static String CID_RESTORE = "RESTORE";
  public static String CID_COMMIT = "COMMIT";
  public static String CID_RELOAD = "RELOAD";


  /**
   * Constructor generates a document with the root, engine command and
   * command tags.
   */
  public EngineCommandGenerator(){
    this.doc = new DocumentImpl();
    this.root = doc.createElement(ROOT_TAG);
    this.eCommand = doc.createElement(ENGINECOMMAND_TAG);
    // A generator holds exactly one command; reuse adds to the same command element.
    this.command = doc.createElement(COMMAND_TAG);

    root.appendChild(eCommand);
    eCommand.appendChild(command);
    doc.appendChild(root);
  }

  //Sets the commandID of the current XML document with a user-defined commandID
  public void setCommandID(String cid){
    // Calling this again replaces the previous commandID attribute.
    command.setAttribute(CID_ATTR, cid);
  }

  //Add a new parameter to the current XML document
  public void addParameter(String paramType, String paramName, String paramVal){
    Element param = doc.createElement(PARAM_TAG);
    param.setAttribute("parameterType", paramType);
    param.setAttribute("parameterName", paramName);
    // The value is stored as a text node, so the serializer escapes any markup characters it
    // contains.
    param.appendChild(doc.createTextNode(paramVal));
    // Parameters are serialized in the order they were added.
    command.appendChild(param);
  }

  //Display the current document

  public String toString(){
    try{
      OutputFormat oformat = new OutputFormat(doc);
      StringWriter writer = new StringWriter();
      BaseMarkupSerializer serializer = new XMLSerializer(writer, oformat);
      serializer.asDOMSerializer();
      serializer.serialize(doc.getDocumentElement());
      return writer.toString();
    } catch (IOException e){
      e.printStackTrace();
      // A serialization failure ends the JVM, so the null return is never reached.
      System.exit(1);
      return null;
    }
  }


}
