/*
 * Tests single EntryModels from disk 0's MBR. IsModified compares each current field with the
 * value read from the image, and an event fires only on a real change. IsUsed and IsExtended
 * follow the edited type. Commit throws on a non-numeric start but quietly restores the disk type
 * for an unreadable one, and in both cases the image bytes stay unchanged.
 */
package com.dalretec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of one entry: what counts as modified, used and extended, and which values Commit
 * refuses.
 */
public class EntryModelTest
{
    /**
     * Entry 1, the swap primary, starts at 96390 for 32130 sectors; TestDisks leaves MBR entry 3
     * all zero.
     */
    EntryModel swap;
    EntryModel empty;

    @BeforeClass
    public static void images() throws Exception
    {
        TestDisks.write();
    }

    @Before
    public void entries() throws Exception
    {
        // A new DiskModel before each test keeps one test's unsaved edits out of the next.
        TableModel mbr = new DiskModel(0, JEngine.getInstance()).getTable(0);
        swap = mbr.getEntry(1);
        empty = mbr.getEntry(3);
    }

    @Test
    public void modifiedComparesEachFieldWithTheDisk()
    {
        List<EntryEvent> events = new ArrayList<>();
        swap.addEntryListener(events::add);

        // Setting the value already on disk fires no event and leaves the entry unmodified.
        swap.setValue(EntryModel.KEY_LENGTH, "32130");
        assertEquals(0, events.size());
        assertFalse(swap.IsModified());

        swap.setValue(EntryModel.KEY_LENGTH, "100");
        assertEquals(1, events.size());
        assertTrue(swap.IsModified(EntryModel.KEY_LENGTH));
        assertFalse(swap.IsModified(EntryModel.KEY_START));
        assertTrue(swap.IsModified());

        // Setting the value back clears the mark, because modification is a comparison with the
        // disk and not a flag that stays set.
        swap.setValue(EntryModel.KEY_LENGTH, "32130");
        assertFalse(swap.IsModified());
    }

    @Test
    public void usedAndExtendedFollowTheEditedType()
    {
        assertFalse(empty.IsUsed());
        empty.setValue(EntryModel.KEY_TYPE, "0x83");
        assertTrue(empty.IsUsed());
        assertFalse(empty.IsExtended());
        // 0x05, 0x0F and 0x84 count as extended, yet lowercase 0x0f below is used but not
        // extended, so the extended test is expected to depend on the string's case.
        for(String type : new String[] { "0x05", "0x0F", "0x84" })
        {
            empty.setValue(EntryModel.KEY_TYPE, type);
            assertTrue(type, empty.IsExtended());
        }
        empty.setValue(EntryModel.KEY_TYPE, "0x0f");
        assertTrue(empty.IsUsed());
        assertFalse(empty.IsExtended());
    }

    @Test
    public void commitRefusesBadValuesAndReloads() throws Exception
    {
        byte[] before = TestDisks.table(0, 0);

        swap.setValue(EntryModel.KEY_START, "12x");
        try
        {
            swap.Commit();
            fail("a start that is not a number was committed");
        }
        catch(NumberFormatException expected)
        {
        }
        assertEquals("96390", swap.Start());

        swap.setValue(EntryModel.KEY_TYPE, "0xZZ");
        // An unreadable type throws nothing; after Commit the type is the disk's 0x82 again and no
        // field counts as modified.
        swap.Commit();
        assertEquals("0x82", swap.Type());
        assertFalse(swap.IsModified());

        // Neither commit changed the MBR bytes on the image.
        assertArrayEquals(before, TestDisks.table(0, 0));
    }
}
