/*
 * Checks the ordered rows that DiskMap builds from a DiskModel: each row's start, length, kind and
 * name. Free space fills every gap between partitions and runs up to the disk's end. The extended
 * partition is followed by its logicals, and each logical names the next EBR or the end of the
 * chain. Unsaved edits made through EntryModel.setValue are expected to show in the rows at once.
 */
package com.dalretec;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rows of the disk map that the layout is drawn from.
 */
public class DiskMapRulesTest
{
    @BeforeClass
    public static void images() throws Exception
    {
        TestDisks.write();
    }

    static List<String> rows(DiskModel disk)
    {
        List<String> rows = new ArrayList<>();
        // A new DiskMap on each call, so the rows follow the models' current values, saved or not.
        for(Object o : new DiskMap(disk).layout)
        {
            PartitionModel pm = (PartitionModel)o;
            // substring(20) drops the first twenty characters of toString, leaving the kind, the
            // name and any chain note after start+length.
            rows.add(pm.getStartSector() + "+" + pm.getLength() + " " + pm.toString().substring(20));
        }
        return rows;
    }

    @Test
    public void rowsInDiskOrderWithGapsAndTheLogicalChain() throws Exception
    {
        // Disk 0 holds 20 × 16065 = 321300 sectors. The last gap starts at 160650 + 128520 =
        // 289170 and runs 321300 - 289170 = 32130 sectors. Each logical starts 63 sectors after
        // its EBR: 160713 and 192843.
        assertEquals(Arrays.asList("63+64197 Primary Linux Filesystem",
                                   "64260+32130 Primary Freespace",
                                   "96390+32130 Primary Linux Swap",
                                   "128520+32130 Primary Freespace",
                                   "160650+128520 Primary Extended",
                                   "160713+32067 Logical Linux Filesystem EPBR-> 192780",
                                   "192843+48132 Logical FAT16 END OF LOGICAL CHAIN!",
                                   "289170+32130 Primary Freespace"),
                     rows(new DiskModel(0, JEngine.getInstance())));
    }

    @Test
    public void twoPrimariesAfterTheExtendedPartition() throws Exception
    {
        TableModel mbr = new DiskModel(0, JEngine.getInstance()).getTable(0);
        // Moving swap past the extended partition merges 64260 to 160650 into one gap of 96390
        // sectors.
        mbr.getEntry(1).setValue(EntryModel.KEY_START, "289170");
        mbr.getEntry(1).setValue(EntryModel.KEY_LENGTH, "16065");
        mbr.getEntry(3).setValue(EntryModel.KEY_TYPE, "0x83");
        mbr.getEntry(3).setValue(EntryModel.KEY_START, "305235");
        // The new partition sits right after swap, at 289170 + 16065 = 305235, so there is no gap
        // between them; the end gap is 321300 - 313235 = 8065 sectors.
        mbr.getEntry(3).setValue(EntryModel.KEY_LENGTH, "8000");

        assertEquals(Arrays.asList("63+64197 Primary Linux Filesystem",
                                   "64260+96390 Primary Freespace",
                                   "160650+128520 Primary Extended",
                                   "160713+32067 Logical Linux Filesystem EPBR-> 192780",
                                   "192843+48132 Logical FAT16 END OF LOGICAL CHAIN!",
                                   "289170+16065 Primary Linux Swap",
                                   "305235+8000 Primary Linux Filesystem",
                                   "313235+8065 Primary Freespace"),
                     rows(mbr.getDisk()));
    }

    @Test
    public void gapBeforeTheFirstTrackEndAndAnEmptyDisk() throws Exception
    {
        DiskModel disk = new DiskModel(1, JEngine.getInstance());
        EntryModel ntfs = disk.getTable(0).getEntry(0);

        // Disk 1 holds 160650 sectors; a start of 2048 leaves a gap of 2048 - 63 = 1985 before it
        // and 160650 - 82310 = 78340 after it.
        ntfs.setValue(EntryModel.KEY_START, "2048");
        assertEquals(Arrays.asList("63+1985 Primary Freespace",
                                   "2048+80262 Primary NTFS",
                                   "82310+78340 Primary Freespace"), rows(disk));

        // With type 0x00 the entry yields no partition row, so the whole disk is one free run of
        // 160650 - 63 = 160587 sectors.
        ntfs.setValue(EntryModel.KEY_TYPE, "0x00");
        assertEquals(Arrays.asList("63+160587 Primary Freespace"), rows(disk));
    }
}
