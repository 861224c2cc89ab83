/*
 * Checks two things. An engine backup taken before an edit, once restored and reloaded, puts back
 * both the EBR bytes on the image and the entry's type. The .plf file filter accepts folders and
 * .plf names in any case, and refuses other names.
 */
package com.dalretec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Backup and File > Restore, through the engine calls that their dialogs lead to.
 */
public class BackupRestoreTest
{
    /**
     * Each test gets a fresh temporary folder, so the backup file is kept apart from the disk
     * images and is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void images() throws Exception
    {
        TestDisks.write();
    }

    @Test
    public void restoreBringsBackTheBackedUpTables() throws Exception
    {
        JEngine eng = JEngine.getInstance();
        DiskModel disk = new DiskModel(0, eng);
        EntryModel logical = disk.getTable(2).getEntry(0);
        // Snapshot of the EBR at sector 192780 on disk 0, whose first entry is the logical that
        // getTable(2).getEntry(0) edits.
        byte[] ebr = TestDisks.table(0, 192780);
        String file = folder.newFile("tables.plf").getPath();

        eng.backup(file);
        logical.setValue(EntryModel.KEY_TYPE, "0x0B");
        // SaveTables must reach the image before the restore, or the restore would have nothing to
        // undo; byte 4 of the first entry is its type.
        disk.SaveTables();
        assertEquals(0x0B, TestDisks.table(0, 192780)[4]);

        eng.restore(file);
        // Reload makes the models read the restored image again, so Type() reports the restored
        // 0x06 and not the edited 0x0B.
        disk.Reload();

        assertArrayEquals(ebr, TestDisks.table(0, 192780));
        assertEquals("0x06", logical.Type());
    }

    @Test
    public void chooserShowsFoldersAndPartitionLayoutFiles() throws Exception
    {
        ExampleFileFilter plf = new ExampleFileFilter();
        plf.addExtension("plf");
        plf.setDescription("Partition Layout Files");

        assertTrue(plf.accept(folder.getRoot()));
        assertTrue(plf.accept(new File("layout.plf")));
        assertTrue(plf.accept(new File("LAYOUT.Plf")));
        assertFalse(plf.accept(new File("layout.txt")));
        // A name with no dot has no extension at all, so a bare "plf" is refused.
        assertFalse(plf.accept(new File("plf")));
        assertEquals("Partition Layout Files", plf.getDescription());
    }
}
