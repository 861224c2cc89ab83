/*
 * Describes one region in a disk's layout: either a partition entry or a stretch of free space. A
 * region is primary when its partition table sits at sector 0 and logical otherwise. Free space is
 * marked by having no entry model. Start and length come either from the stored free-space numbers
 * or from the entry, and an entry's start is taken relative to its table's sector.
 */
package com.dalretec;

class PartitionModel
{
    EntryModel em;
    /**
     * priExt and epbr are read only by toString, to print where the next link of the logical chain
     * starts.
     */
    EntryModel priExt;
    EntryModel epbr;
    /**
     * Sector of the partition table that holds the entry; 0 means the primary table.
     */
    int pts;
    int freeStart;
    int freeLength;
    
    // Freespace region
    PartitionModel(int Pts, int FreeStart, int FreeLength,
                   EntryModel PriExtendedEntry, EntryModel FirstEpbr)
    {
        em = null;
        priExt = PriExtendedEntry;
        epbr = FirstEpbr;
        pts = Pts;
        freeStart = FreeStart;
        freeLength = FreeLength;

    }
    PartitionModel(int PTS, EntryModel EntryModel,
                   EntryModel PrimaryExtendedEntry, EntryModel EPBREntry)
    {
        // freeStart and freeLength stay 0 for entry regions.
        pts = PTS;
        em = EntryModel;
        priExt = PrimaryExtendedEntry;
        epbr = EPBREntry;
    }

    /**
     * Copies the field values; the EntryModel objects are shared, not duplicated.
     */
    PartitionModel(PartitionModel m)
    {
        pts = m.pts;
        em = m.em;
        priExt = m.priExt;
        epbr = m.epbr;
        freeStart = m.freeStart;
        freeLength = m.freeLength;
    }

    public boolean IsPrimary()
    {
        return (pts == 0);
    }

    public boolean IsExtended()
    {
        // Requires a non-null entry, so callers test IsFreespace first.
        return em.IsExtended();
    }

    public boolean IsFreespace()
    {
        return em==null;
    }

    public String getDescription()
    {
        String tmp = "";

        if(pts == 0)
           tmp += "Primary ";
        else
           tmp += "Logical ";

        if (em == null)
           tmp += "Freespace";
        else
           tmp += getTypeString(em.getValue(EntryModel.KEY_TYPE));

        return tmp;
    }

    private String getTypeString(String typeString)
    {
        // Matching ignores case, so "0x0b" and "0x0B" both give FAT 32. Unmatched values come back
        // as "Unknown Type " followed by the value.
        if(typeString.compareToIgnoreCase("0x00") == 0)
           return "Freespace";
        else if(typeString.compareToIgnoreCase("0x01") == 0)
           return "FAT12";
        else if(typeString.compareToIgnoreCase("0x06") == 0)
           return "FAT16";
        else if(typeString.compareToIgnoreCase("0x07") == 0)
           return "NTFS";
        else if(typeString.compareToIgnoreCase("0x11") == 0)
           return "Hidden FAT12";
        else if(typeString.compareToIgnoreCase("0x16") == 0)
           return "Hidden FAT16";
        else if(typeString.compareToIgnoreCase("0x17") == 0)
           return "Hidden NTFS";
        else if(typeString.compareToIgnoreCase("0x0B") == 0)
           return "FAT 32";
        else if(typeString.compareToIgnoreCase("0x0C") == 0)
           return "FAT 32X";
        else if(typeString.compareToIgnoreCase("0x05") == 0)
           return "Extended";
        else if(typeString.compareToIgnoreCase("0x0F") == 0)
           return "Extended X";
        else if(typeString.compareToIgnoreCase("0x83") == 0)
           return "Linux Filesystem";
        else if(typeString.compareToIgnoreCase("0x82") == 0)
           return "Linux Swap";
        else if(typeString.compareToIgnoreCase("0x1B") == 0)
           return "Hidden FAT 32";
        else if(typeString.compareToIgnoreCase("0x1C") == 0)
           return "Hidden FAT 32X";
        else if(typeString.compareToIgnoreCase("0x92") == 0)
           return "Hidden Linux Swap";
        else if(typeString.compareToIgnoreCase("0x93") == 0)
           return "Hidden Linux Filesystem";
        else
           return "Unknown Type " + typeString;
    }

    public int getStartSector()
    {
        // Entry starts are relative to the table sector: start 63 in a table at sector 2048 begins
        // at 2111. Integer.parseInt throws NumberFormatException on a non-decimal value.
        if(IsFreespace())
           return freeStart;
        else
           return pts + Integer.parseInt(em.getValue(EntryModel.KEY_START));
    }

    public int getLength()
    {
        if(IsFreespace())
           return freeLength; 
        else
           return Integer.parseInt(em.getValue(EntryModel.KEY_LENGTH));
    }

    public int getEndSector()
    {
        // Last sector, inclusive: start 2111 with length 100 ends at 2210.
        return getStartSector() + getLength() - 1;
    }

    public EntryModel getEntryModel()
    {
        return em;
    }

    public String toString()
    {
        String tmp = "[PartitionModel] -> ";
        tmp += getDescription();
        if(priExt != null)
        {
            if(epbr != null)
            {
                // The next chain link's sector is the EPBR entry's start plus the primary extended
                // entry's start, for example 100 + 2048 = 2148. A null epbr marks the last
                // logical.
                tmp += " EPBR-> " + (Integer.parseInt(epbr.getValue(EntryModel.KEY_START)) +
                                     Integer.parseInt(priExt.getValue(EntryModel.KEY_START)));
            }
            else
                tmp += " END OF LOGICAL CHAIN!";
        }
        return tmp;
    }
}
