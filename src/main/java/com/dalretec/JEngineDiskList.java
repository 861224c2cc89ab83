/*
 * Builds, once at construction, a list of labels such as "Disk 0 (description)", one for each disk
 * the engine reports.
 */
package com.dalretec;

import java.util.Vector;

// List of disk descriptions reported by the engine
class JEngineDiskList
{
    private Vector data;
    private JEngine eng;
    JEngineDiskList(JEngine engine)
    {
        eng = engine;
        data = new Vector();
        for(int i=0; i<eng.NumDisks(); i++)
        {            
            data.addElement("Disk "+i+" ("+eng.getDescription(i)+")");
        }
    }

    Vector getData()
    {
        return data;
    }
}
