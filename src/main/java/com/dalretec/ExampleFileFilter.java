package com.dalretec;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose extension, in any case, is one of the
 * added extensions.
 */
class ExampleFileFilter extends FileFilter
{
    private Vector extensions = new Vector();
    private String description;

    public void addExtension(String extension)
    {
        extensions.addElement(extension.toLowerCase());
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean accept(File f)
    {
        if(f.isDirectory())
            return true;
        String name = f.getName();
        int ndx = name.lastIndexOf('.');
        return ndx != -1 && extensions.contains(name.substring(ndx + 1).toLowerCase());
    }

    public String getDescription()
    {
        return description;
    }
}
