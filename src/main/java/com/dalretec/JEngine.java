/*
 * Wraps a native partition engine as a single shared object. A static initializer loads the native
 * library and builds the one instance. Its constructor runs Init and records whether it returned
 * 0, and getInstance hands out the instance only in that case. Disk geometry and partition table
 * entries are read directly through native methods. Commit, entry updates, backup and restore are
 * built as command strings by EngineCommandGenerator and passed to SendCommand, and Commit and
 * restore then tell registered EngineListeners that the data changed.
 */
package com.dalretec;

import java.util.Vector;

public class JEngine
{
    /**
     * Registered EngineListeners, kept free of duplicates by addEngineListener.
     */
    private Vector listeners = new Vector();


    private static final JEngine INSTANCE;
    private static boolean superUser;
    static
    {
        // The library must be loaded before the constructor runs, because Init is native.
        System.loadLibrary("brox");
        INSTANCE = new JEngine();
    }

    private JEngine()
    {
        // Init returning 0 is the only case that grants access; every other value makes
        // getInstance throw.
        if(Init() == 0)
            superUser = true;
        else
            superUser = false;
    }

    /**
     * After a non-zero Init every call throws AccessDeniedError; the instance exists either way
     * but is not returned.
     */
    public static JEngine getInstance() throws AccessDeniedError
    {
        if(superUser)
            return INSTANCE;
        else
            throw new AccessDeniedError();
    }

    // Initialize the engine.
    public native int Init();

    // Number of valid disks detected by the engine.
    public native int NumDisks();
    // Partition Table Sector for a given disk and table
    public native int getPTS(int disk, int table);
    // Disk description as detected by the engine
    public native String getDescription(int disk);
    // Number of partition tables for a disk
    public native int NumTables(int disk);

    // Commit a DISK transaction to disk.
    public void Commit(Object source, int disk)
    {
	// Builds a commit command with the disk number as an INT8 parameter. The engine's reply is
	// ignored, and listeners are then notified with the caller's source.
	EngineCommandGenerator g = new EngineCommandGenerator();
	g.setCommandID(EngineCommandGenerator.CID_COMMIT);
	g.addParameter(EngineCommandGenerator.PT_INT8,
		       "DISK", String.valueOf(disk));
	SendCommand(g.toString());
        notifyListeners(source);
    }

    // Reload partition table from disk.
    public native void Reload(int disk);
    // Get # of Cylinders from disk geometry.
    public native int getDiskCylinders(int disk);
    // Get # of Heads from disk geometry.
    public native int getDiskHeads(int disk);
    // Get # of Sectors/Track from disk geometry.
    public native int getDiskSectors(int disk);

    // Read a partition table entry.
    public native short getActiveFlag(int disk, int table, int entry);
    public native short getType(int disk, int table, int entry);
    public native int getBeginHead(int disk, int table, int entry);
    public native int getBeginCylinder(int disk, int table, int entry);
    public native int getBeginSector(int disk, int table, int entry);
    public native int getEndHead(int disk, int table, int entry);
    public native int getEndCylinder(int disk, int table, int entry);
    public native int getEndSector(int disk, int table, int entry);
    public native int getStartSector(int disk, int table, int entry);
    public native int getLength(int disk, int table, int entry);

    // Set a partition table entry.
    public native void setActiveFlag
	(int disk, int ptsSector, int entry, int value);
    public native void setType
	(int disk, int ptsSector, int entry, int value);
    public native void setBeginHead
	(int disk, int ptsSector, int entry, int value);
    public native void setBeginCylinder
	(int disk, int ptsSector, int entry, int value);
    public native void setBeginSector
	(int disk, int ptsSector, int entry, int value);
    public native void setEndHead
	(int disk, int ptsSector, int entry, int value);
    public native void setEndCylinder
	(int disk, int ptsSector, int entry, int value);
    public native void setEndSector
	(int disk, int ptsSector, int entry, int value);
    public native void setStartSector
	(int disk, int ptsSector, int entry, int value);
    public native void setLength
	(int disk, int ptsSector, int entry, int value);

    public String setPartitionEntry(EntryModel pe)
    {
        // The entry is sent as its own XML text inside a PartitionEntry parameter, followed by its
        // disk, table and entry indexes.
        String tmp = pe.asXML();

        EngineCommandGenerator gen = new EngineCommandGenerator();
        gen.setCommandID(EngineCommandGenerator.CID_SET_PARTITION_ENTRY);
        gen.addParameter("PartitionEntry", "PartitionEntry", tmp);
        gen.addParameter(EngineCommandGenerator.PT_INT8, "DISK", String.valueOf(pe.disk));
        gen.addParameter(EngineCommandGenerator.PT_INT8, "TABLE", String.valueOf(pe.table));
        gen.addParameter(EngineCommandGenerator.PT_INT8, "ENTRY", String.valueOf(pe.entry));
        String gens = gen.toString();
        // A null command string ends the whole process with exit status 1 instead of returning an
        // error.
        if(gens == null)
        {
            System.out.println( "JEngine::setPartitionEntry - Error creating xml.");
            System.exit(1);
        }
        
        // Returns the engine's reply string unchanged; no listeners are notified here.
        return SendCommand(gens);
    }

    public int backup(String filename)
    {
        EngineCommandGenerator gen = new EngineCommandGenerator();
        gen.setCommandID(EngineCommandGenerator.CID_BACKUP);
        // backup returns 0 whatever the engine replies, and notifies no listeners.
        gen.addParameter(EngineCommandGenerator.PT_STRING,                             "filename", filename);
        String gens = gen.toString();
        if(gens == null)
        {
            System.out.println( "JEngine::setPartitionEntry - Error creating xml.");
            System.exit(1);
        }
        SendCommand(gens);
        return 0;
    }

    public int restore(String filename)
    {
        EngineCommandGenerator gen = new EngineCommandGenerator();
        gen.setCommandID(EngineCommandGenerator.CID_RESTORE);
        gen.addParameter(EngineCommandGenerator.PT_STRING, "filename", filename);
        String gens = gen.toString();
        if(gens == null)
        {
            System.out.println( "JEngine::setPartitionEntry - Error creating xml.");
            System.exit(1);
        }
        SendCommand(gens);
        // Listeners get the engine itself as source, while Commit passes the caller's source.
        notifyListeners(this);
        return 0;
    }

    // Passes XML in string format to the engine
    public native String SendCommand(String commandXML);
    // Attach an EngineListener to the engine
    public void addEngineListener(EngineListener l)
    {
        // Adding a listener that is already present has no effect, so each listener is called once
        // per notification.
        if(!listeners.contains(l))
            listeners.addElement(l);
    }
    
    // Remove an EngineListener
    public void removeEngineListener(EngineListener l)
    {
        // Vector.remove drops the first matching element; removing an unregistered listener does
        // nothing.
        listeners.remove(l);
    }

    // Notify all listeners that the engine has changed
    private void notifyListeners(Object source)
    {
        // Every listener gets its own new data-changed event, carrying the caller's source.
        for(int i=0; i<listeners.size(); i++)
        {
            EngineListener l = (EngineListener) listeners.elementAt(i);
            l.engineChanged(new EngineEvent(source, DalretecEvent.DATA_CHANGED_EVENT));
        }
    }
}
