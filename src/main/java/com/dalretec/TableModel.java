/*
 * Holds one partition table of a disk: its index, its owning DiskModel and four EntryModels
 * created at construction. It also keeps a duplicate-free list of TableListeners, which
 * NotifyListeners calls in registration order.
 */
package com.dalretec;

import java.util.Vector;

class TableModel
{
    private int tableIndex;
    DiskModel dm;
    EntryModel[] entries = new EntryModel[4];
    private Vector listeners = new Vector();

    TableModel(int ti, DiskModel disk)
    {
        tableIndex = ti;
        dm = disk;
        for(int i=0; i<4; i++)
        {
            entries[i] = new EntryModel(i, this);
        }
    }

    DiskModel getDisk()
    {
        return dm;
    }

    EntryModel getEntry(int index)
    {
        return entries[index];
    }

    int getTableIndex()
    {
        return tableIndex;
    }

    int getPTS()
    {
	// The sector is queried from the engine on every call, not stored.
	return dm.eng.getPTS(dm.disk, tableIndex);
    }

    public void addTableListener(TableListener l)
    {
        if(!listeners.contains(l))
            listeners.addElement(l);
    }
    
    public void removeTableListener(TableListener l)
    {
        listeners.remove(l);
    }

    public void NotifyListeners(TableEvent TE)
    {
        for(int i=0; i<listeners.size(); i++)
        {
            TableListener l = (TableListener) listeners.elementAt(i);
            l.TableChanged(TE);
        }
    }
}
