/*
 * Checks Save Changes through its button. A valid edit is written into the MBR bytes on the image,
 * the row keeps its value and turns black, both buttons are disabled and the layout's sections
 * shift. An empty field instead stops the save and reports the NumberFormatException text in a
 * dialog. It also puts the disk values back in the row and leaves the image bytes as they were.
 */
package com.dalretec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Save Changes writes the edited entries to the image.
 */
public class SaveTest extends OpenWindow
{
    @Test
    public void saveWritesTheEntryAndRedrawsTheLayout() throws Exception
    {
        JPartitionEntry row = frame.jpTable.entries[1];
        TestDisks.onEdt(() -> row.data[9].setText("16065"));

        TestDisks.onEdt(frame.btnSave::doClick);

        // TestDisks.length reads entry 1's little-endian length straight from the image, so this
        // shows the bytes on disk changed and not just the model.
        assertEquals(16065, TestDisks.length(0, 0, 1));
        assertEquals("16065", row.data[9].getText());
        assertEquals(Color.black, row.data[9].getForeground());
        assertFalse(frame.btnSave.isEnabled());
        assertFalse(frame.btnDiscard.isEnabled());
        PartitionModel swap = (PartitionModel)frame.diskLayout.dmap.layout.elementAt(2);
        assertEquals(16065, swap.getLength());
        // Shortening swap from 32130 to 16065 sectors moves the next gap's start from 128520 to
        // 96390 + 16065 = 112455.
        assertEquals(Arrays.asList(63, 64260, 96390, 112455, 160650, 160713, 192843, 289170),
                     TestDisks.starts(frame.diskLayout.dmap));
    }

    @Test
    public void emptyFieldStopsTheSaveTellsTheUserAndKeepsTheDiskValues() throws Exception
    {
        byte[] before = TestDisks.table(0, 0);
        JPartitionEntry row = frame.jpTable.entries[2];
        TestDisks.onEdt(() -> {
            // The valid end-sector edit is expected to be rolled back along with the empty start,
            // so a failed save keeps none of the row's edits.
            row.data[7].setText("1");
            row.data[8].setText("");
        });

        // invokeLater rather than onEdt: the click opens a modal dialog, and doClick does not
        // return until that dialog is closed, so waiting on it here would hang.
        EventQueue.invokeLater(frame.btnSave::doClick);
        JDialog report = dialog();
        assertEquals("Changes were not all saved: For input string: \"\"",
                     ((JOptionPane)report.getContentPane().getComponent(0)).getMessage());
        TestDisks.onEdt(report::dispose);

        assertEquals("160650", row.model.Start());
        assertEquals("63", row.model.EndSector());
        assertEquals("160650", row.data[8].getText());
        assertArrayEquals(before, TestDisks.table(0, 0));
        assertTrue(frame.btnSave.isEnabled());
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), for any showing JDialog, and fails
     * the test if none appears.
     */
    static JDialog dialog() throws InterruptedException
    {
        for(int tries = 0; tries < 100; tries++)
        {
            for(Window w : Window.getWindows())
                if(w instanceof JDialog && w.isShowing())
                    return (JDialog)w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog shown");
    }
}
