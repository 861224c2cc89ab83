/*
 * Keeps one partition entry, addressed by disk, table and entry indexes, as ten strings read from
 * the engine: orig holds the values last read and scratch holds the edits. Getters and setValue
 * work on scratch, and IsModified compares scratch against orig. Commit validates the edits, hands
 * this model to the engine, then re-reads orig through Reload. Value changes, reloads and commits
 * notify the registered EntryListeners, while setSelected sends an event tagged UI_EVENT.
 */
package com.dalretec;

import java.util.Vector;

class EntryModel {
    // aggregation
    int entry;
    /**
     * Together with entry and table, this index is passed to each engine getter to pick out this
     * one entry.
     */
    int disk;
    int table;
    JEngine eng;
    boolean selected;
    
    /**
     * Positions in orig and scratch; the constructor and Reload add elements in exactly this
     * order, so each key must stay equal to its element's position.
     */
    static public final int KEY_ACTIVE = 0;
    static public final int KEY_TYPE = 1;
    
    static public final int KEY_BCYLINDER = 2;
    static public final int KEY_BHEAD = 3;
    static public final int KEY_BSECTOR = 4;
    
    static public final int KEY_ECYLINDER = 5;
    static public final int KEY_EHEAD = 6;
    static public final int KEY_ESECTOR = 7;
    
    static public final int KEY_START = 8;
    static public final int KEY_LENGTH = 9;

    /**
     * Values as last read from the engine: active flag and type as 0x## strings, all other fields
     * as decimal strings.
     */
    Vector orig = new Vector();
    /**
     * Editable copy of orig; the elements are immutable Strings, so the shallow clone leaves the
     * two vectors independent once setElementAt replaces an element.
     */
    Vector scratch = new Vector();
    
    /**
     * EntryListeners in the order they were added, with no duplicates.
     */
    Vector listeners = new Vector();
        

    EntryModel(int E, TableModel tm){
        entry = E;
        disk = tm.getDisk().getDiskNumber();
        table = tm.getTableIndex();
        eng = tm.getDisk().getEngine();
        
        // pull out original strings
        orig.addElement(HexByte.toHexString(eng.getActiveFlag(disk, table, entry)));
        orig.addElement(HexByte.toHexString(eng.getType(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getBeginCylinder(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getBeginHead(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getBeginSector(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getEndCylinder(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getEndHead(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getEndSector(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getStartSector(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getLength(disk, table, entry)));
        
        //set up scratch
        scratch = (Vector)orig.clone();
      
        selected = false;
    }
    
    // write-through the engine
    void Commit() throws Exception{
        // first check for valid integer values        
        int[] vals = new int[10];
        // Fields from KEY_BCYLINDER onward must parse as decimal ints. A NumberFormatException
        // first drops all edits through Reload and is then rethrown, so after a failed commit
        // scratch matches the engine again.
        for(int i = 0; i < 10; i++)
            if(i != KEY_ACTIVE && i != KEY_TYPE){ // expect just ints
                if(i > KEY_TYPE)
                    try{ vals[i] = Integer.parseInt(getValue(i)); }
                    catch(Exception e){ Reload(); throw e; }
            } else {// expect hex strings
                try{ vals[i] = HexByte.toInteger(getValue(i)); }
                catch(Exception e){ Reload(); throw e; }
            }
            
        // vals array now contains new values
        eng.setPartitionEntry(this);
        // The whole model goes to the engine, and the engine then commits for this disk. Reload
        // re-reads orig, so IsModified is false afterwards, and listeners get two events: one from
        // Reload and one below.
        eng.Commit(this,disk);
        Reload();

        NotifyListeners(new EntryEvent(this));        
    }
    
    // discard cahced values in favor of engine
    void Reload(){
        // A fresh Vector replaces orig and is then copied into scratch, so every unsaved edit is
        // lost.
        orig = new Vector();
    
        // pull out original strings
        orig.addElement(HexByte.toHexString(eng.getActiveFlag(disk, table, entry)));
        orig.addElement(HexByte.toHexString(eng.getType(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getBeginCylinder(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getBeginHead(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getBeginSector(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getEndCylinder(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getEndHead(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getEndSector(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getStartSector(disk, table, entry)));
        orig.addElement(String.valueOf(eng.getLength(disk, table, entry)));
    
        //set up scratch
        scratch = (Vector)orig.clone();

        NotifyListeners(new EntryEvent(this));        
    }
    
    /**
     * An entry counts as unused only when its type string is exactly 0x00.
     */
    boolean IsUsed(){ return(Type().compareTo("0x00") != 0); }
    /**
     * The match is case-sensitive: types read from the engine come upper-case from
     * HexByte.toHexString and match, but an edit typed as 0x0f would not.
     */
    boolean IsExtended(){ return (Type().compareTo("0x05") == 0
                                || Type().compareTo("0x0F") == 0
                                || Type().compareTo("0x84") == 0) ? true : false; }
    
    void setValue(int k, String s){
        // Unchanged text is neither stored nor reported to listeners; a null s throws
        // NullPointerException here.
        if(s.compareTo((String)scratch.elementAt(k)) == 0) return;
        scratch.setElementAt(s, k);
        NotifyListeners(new EntryEvent(this));        
    }
    public String getValue(int k){ return (String)scratch.elementAt(k); }
    
    // determines if the scratch vector contains any changes
    boolean IsModified(){
        // Returns true at the first of the ten keys that differs. The comparison is on text, so
        // changing 16 to 016 counts as a change even though the number is the same.
        for(int i = 0; i < 10;i++)
            if(IsModified(i)) return true;
            
        return false;
    }
    
    // determines if the given value of the scratch vector has changed
    boolean IsModified(int k){ return (((String)scratch.elementAt(k)).compareTo((String)orig.elementAt(k)) == 0) ? false : true; }

    public String Active(){ return (String)scratch.elementAt(KEY_ACTIVE); }
    public String Type(){ return (String)scratch.elementAt(KEY_TYPE); }

    public String BeginCylinder(){ return (String)scratch.elementAt(KEY_BCYLINDER); }
    public String BeginHead(){ return (String)scratch.elementAt(KEY_BHEAD); }
    public String BeginSector(){ return (String)scratch.elementAt(KEY_BSECTOR); }

    public String EndCylinder(){ return (String)scratch.elementAt(KEY_ECYLINDER); }
    public String EndHead(){ return (String)scratch.elementAt(KEY_EHEAD); }
    public String EndSector(){ return (String)scratch.elementAt(KEY_ESECTOR); }

    public String Start(){ return (String)scratch.elementAt(KEY_START); }
    public String Length(){ return (String)scratch.elementAt(KEY_LENGTH); }

    void Print(){
    }

    public void addEntryListener(EntryListener listener){
        // Adding the same listener twice has no effect, so it is notified once per event.
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }
    public void removeEntryListener(EntryListener listener){ listeners.remove(listener); }

    private void NotifyListeners(EntryEvent evt){
        // Listeners run synchronously on the calling thread, in the order they were added.
        for(int i = 0; i < listeners.size();i++)
            ((EntryListener)listeners.elementAt(i)).EntryChanged(evt);
    }

    /**
     * Serializes scratch, so uncommitted edits are included. Active and type become integers again
     * (0x80 is written as 128). The other fields are inserted as stored, without escaping, and
     * begin and end fields appear in head, sector, cylinder order.
     */
    public String asXML(){
        StringBuffer sb = new StringBuffer("<PartitionEntry>");

        sb.append("<ActiveFlag Type=\"INT_8\">" + HexByte.toInteger(Active()) + "</ActiveFlag>");
        sb.append("<PartitionType Type=\"INT_8\">" + HexByte.toInteger(Type()) + "</PartitionType>");

        sb.append("<BeginHead Type=\"INT_8\">" + BeginHead() + "</BeginHead>");
        sb.append("<BeginSector Type=\"INT_8\">" + BeginSector() + ("</BeginSector>"));
        sb.append("<BeginCylinder Type=\"INT_16\">" + BeginCylinder() + ("</BeginCylinder>"));

        sb.append("<EndHead Type=\"INT_8\">" + EndHead() + ("</EndHead>"));
        sb.append("<EndSector Type=\"INT_8\">" + EndSector() + ("</EndSector>"));
        sb.append("<EndCylinder Type=\"INT_16\">" + EndCylinder() + ("</EndCylinder>"));

        sb.append("<StartSector Type=\"INT_32\">" + Start() + ("</StartSector>"));
        sb.append("<Length Type=\"INT_32\">" + Length() + ("</Length>"));

        sb.append("</PartitionEntry>");

        return sb.toString();
    }

    /**
     * Value changes use the one-argument EntryEvent constructor, while selection changes are
     * tagged DalretecEvent.UI_EVENT.
     */
    public void setSelected(boolean b){
        selected = b;
        // selection changed
        NotifyListeners(new EntryEvent(this, DalretecEvent.UI_EVENT));
    }
}
