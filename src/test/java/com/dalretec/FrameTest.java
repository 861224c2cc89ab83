/*
 * Drives a real Frame on the event thread and reads back its widgets: the disk combo, the geometry
 * and size labels, the list of table sectors, the entry rows and the disk map drawn under them.
 * Each change goes through TestDisks.onEdt, so the Swing handlers and the repaints they ask for
 * have run before anything is asserted. Edits are checked for marking, Discard and redraw, and
 * clicks on the drawing for selecting entries. No test here saves.
 */
package com.dalretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/**
 * The jobs of the main window that leave the disks as they are.
 */
public class FrameTest extends OpenWindow
{
    /**
     * Reads the list model item by item; the items are expected to be the Integer sectors of the
     * partition tables, the MBR first and then each EBR.
     */
    List<Object> tableSectors()
    {
        List<Object> items = new ArrayList<>();
        for(int i = 0; i < frame.jlPTS.getModel().getSize(); i++)
            items.add(frame.jlPTS.getModel().getElementAt(i));
        return items;
    }

    @Test
    public void startShowsDiskZero()
    {
        assertTrue(frame.isShowing());
        assertEquals("Dalretec", frame.getTitle());
        assertEquals("Disk 0 (disk0.img)", frame.cbDisks.getItemAt(0));
        assertEquals("Disk 1 (disk1.img)", frame.cbDisks.getItemAt(1));
        assertEquals("CHS Geometry: 20, 255, 63", frame.lblGeo.getText());
        // 321300 sectors × 512 bytes = 164505600 bytes, or about 156.9 MiB, shown rounded down;
        // disk 1 likewise gives 78.
        assertEquals("Size(MB): 156", frame.lblSizeMB.getText());
        assertEquals(Arrays.asList(0, 160650, 192780), tableSectors());
        // The columns are active, type, start cylinder, head and sector, end cylinder, head and
        // sector, then relative start and length. LBA 63 gives 0, 1, 1, and LBA 64259 gives 3,
        // 254, 63.
        assertEquals(Arrays.asList("0x80", "0x83", "0", "1", "1", "3", "254", "63", "63", "64197"),
                     TestDisks.row(frame.jpTable.entries[0]));
        assertEquals(Arrays.asList("0x00", "0x05", "10", "0", "1", "17", "254", "63", "160650", "128520"),
                     TestDisks.row(frame.jpTable.entries[2]));
        // The map's starts match the rows in DiskMapRulesTest, gaps included.
        assertEquals(Arrays.asList(63, 64260, 96390, 128520, 160650, 160713, 192843, 289170),
                     TestDisks.starts(frame.diskLayout.dmap));
    }

    @Test
    public void chooseDiskFromATableItLacks() throws Exception
    {
        // Table 1 is chosen first so that the disk change must reset the selection: disk 1 has
        // only its MBR, and index 0 is expected rather than an index past the list's end.
        TestDisks.onEdt(() -> frame.jlPTS.setSelectedIndex(1));
        TestDisks.onEdt(() -> frame.cbDisks.setSelectedIndex(1));

        assertEquals("CHS Geometry: 10, 255, 63", frame.lblGeo.getText());
        assertEquals("Size(MB): 78", frame.lblSizeMB.getText());
        assertEquals(Arrays.asList(0), tableSectors());
        assertEquals(0, frame.jlPTS.getSelectedIndex());
        assertEquals(Arrays.asList("0x00", "0x07", "0", "1", "1", "4", "254", "63", "63", "80262"),
                     TestDisks.row(frame.jpTable.entries[0]));
        assertEquals(Arrays.asList(63, 80325), TestDisks.starts(frame.diskLayout.dmap));
        // half of this disk, drawn to its own geometry
        BufferedImage image = paint(frame.diskLayout.getDiskLayout());
        int ntfs = 0;
        // Counts the pixels on the middle row that carry exactly the NTFS colour.
        for(int x = 0; x < image.getWidth(); x++)
            if(image.getRGB(x, image.getHeight() / 2) == DiskLayoutComponent.COLOR_NTFS.getRGB())
                ntfs++;
        // NTFS covers 80262 of disk 1's 160650 sectors, about 0.4996 of the disk, so the drawing
        // must scale to this disk's size; the tolerance allows for pixel rounding.
        assertEquals(0.5, ntfs / (double)image.getWidth(), 0.06);
    }

    @Test
    public void chooseTableShowsTheEbr() throws Exception
    {
        TestDisks.onEdt(() -> frame.jlPTS.setSelectedIndex(1));

        // EBR entries hold starts relative to their own sector: the logical at 160713 shows 63,
        // and the link to the EBR at 192780 shows 192780 - 160650 = 32130.
        assertEquals("Partition Table Data at Sector: 160650",
                     ((TitledBorder)frame.jpTable.panel.getBorder()).getTitle());
        assertEquals(Arrays.asList("0x00", "0x83", "10", "1", "1", "11", "254", "63", "63", "32067"),
                     TestDisks.row(frame.jpTable.entries[0]));
        assertEquals(Arrays.asList("0x00", "0x05", "12", "0", "1", "14", "254", "63", "32130", "48195"),
                     TestDisks.row(frame.jpTable.entries[1]));
    }

    @Test
    public void editMarksTheFieldAndEnablesSaveAndDiscard() throws Exception
    {
        JPartitionEntry row = frame.jpTable.entries[1];
        assertFalse(frame.btnSave.isEnabled());

        // setText alone is expected to push the text into the model, with no loss of focus or
        // Enter needed.
        TestDisks.onEdt(() -> row.data[9].setText("16065"));

        assertEquals("16065", row.model.Length());
        assertTrue(row.model.IsModified(EntryModel.KEY_LENGTH));
        // Only the edited column, the length at index 9, turns red; the start column beside it
        // stays black.
        assertEquals(Color.red, row.data[9].getForeground());
        assertEquals(Color.black, row.data[8].getForeground());
        assertTrue(frame.btnSave.isEnabled());
        assertTrue(frame.btnDiscard.isEnabled());
    }

    @Test
    public void discardShowsTheDiskValuesAgain() throws Exception
    {
        JPartitionEntry row = frame.jpTable.entries[1];
        TestDisks.onEdt(() -> row.data[9].setText("16065"));

        // doClick runs the button's listeners on the event thread, as a user's click would.
        TestDisks.onEdt(frame.btnDiscard::doClick);

        assertEquals("32130", row.data[9].getText());
        assertEquals(Color.black, row.data[9].getForeground());
        assertFalse(row.model.IsModified());
        assertFalse(frame.btnSave.isEnabled());
        assertFalse(frame.btnDiscard.isEnabled());
    }

    @Test
    public void pressAndReleaseSelectsTheSectionsEntry() throws Exception
    {
        DiskLayoutComponent drawing = frame.diskLayout.getDiskLayout();
        // the drawing and its clicks keep to the drawing's own corner wherever its parent sits
        JPanel parent = new JPanel(null);
        parent.setLocation(40, 30);
        TestDisks.onEdt(() -> parent.add(drawing));
        BufferedImage image = paint(drawing);
        // find returns the first pixel of each colour on the middle row, so a click there lands
        // inside that partition's section.
        Point linux = find(image, DiskLayoutComponent.COLOR_EXT3);
        Point swap = find(image, DiskLayoutComponent.COLOR_LINUX_SWAP);
        EntryModel first = frame.jpTable.entries[0].model;
        EntryModel second = frame.jpTable.entries[1].model;

        // A press and a release at the same point select the first entry, and its row shows the
        // highlight colour.
        click(drawing, linux);
        assertTrue(first.selected);
        assertFalse(second.selected);
        assertEquals(new Color(250, 240, 160), frame.jpTable.entries[0].data[0].getBackground());

        // Choosing another section clears the first, so one entry is selected at a time and the
        // first row goes back to white.
        click(drawing, swap);
        assertFalse(first.selected);
        assertTrue(second.selected);
        assertEquals(Color.white, frame.jpTable.entries[0].data[0].getBackground());
    }

    @Test
    public void editOnTheChosenDiskRedrawsItsLayout() throws Exception
    {
        TestDisks.onEdt(() -> frame.cbDisks.setSelectedIndex(1));
        DiskLayoutComponent drawing = frame.diskLayout.getDiskLayout();
        RepaintManager repaints = RepaintManager.currentManager(drawing);
        boolean[] asked = new boolean[1];

        TestDisks.onEdt(() -> {
            // Emptying any pending dirty region first means a dirty region afterwards must come
            // from the edit in this same task.
            repaints.markCompletelyClean(drawing);
            frame.jpTable.entries[0].data[1].setText("0x83");
            // Read inside the same task, before the RepaintManager gets to paint and clean the
            // region.
            asked[0] = !repaints.getDirtyRegion(drawing).isEmpty();
        });

        assertTrue(asked[0]);
    }

    @Test
    public void tableBuiltWithoutAModelTakesOneLater() throws Exception
    {
        JPartitionTable[] table = new JPartitionTable[1];

        TestDisks.onEdt(() -> {
            // A table made with the no-argument constructor is expected to fill its border title
            // and rows once setModel is called.
            table[0] = new JPartitionTable();
            table[0].setModel(frame.currentDisk.getTable(1));
        });

        assertEquals("Partition Table Data at Sector: 160650",
                     ((TitledBorder)table[0].panel.getBorder()).getTitle());
        assertEquals("32067", table[0].entries[0].data[9].getText());
    }

    /**
     * Paints into an off-screen RGB image of the component's size; the component needs a nonzero
     * width and height, or BufferedImage throws.
     */
    static BufferedImage paint(DiskLayoutComponent drawing) throws Exception
    {
        BufferedImage image = new BufferedImage(drawing.getWidth(), drawing.getHeight(), BufferedImage.TYPE_INT_RGB);
        TestDisks.onEdt(() -> drawing.paint(image.getGraphics()));
        return image;
    }

    /**
     * Scans only the middle row from left to right and returns the first pixel of exactly that
     * colour, or fails the test.
     */
    static Point find(BufferedImage image, Color color)
    {
        int y = image.getHeight() / 2;
        for(int x = 0; x < image.getWidth(); x++)
            if(image.getRGB(x, y) == color.getRGB())
                return new Point(x, y);
        throw new AssertionError("no section drawn in " + color);
    }

    /**
     * Dispatches a button 1 press and release at the same point straight to the component, so no
     * real mouse or screen position is involved.
     */
    static void click(DiskLayoutComponent c, Point p) throws Exception
    {
        TestDisks.onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        });
    }
}
