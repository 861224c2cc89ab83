/*
 * Draws a disk's partition layout inside a titled panel and keeps it current. refactor rebuilds
 * the drawn sections from a fresh DiskMap of the current disk, nesting logical regions under the
 * extended partition that precedes them. The component registers itself as a listener on every
 * partition table of the disk and repaints when a table reports a change. setCurrentDisk moves
 * those registrations to the new disk's tables.
 */
package com.dalretec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class JDiskLayout extends JComponent implements TableListener
{
    private DiskLayoutComponent dl;
    private String caption;
    private JPanel panel = new JPanel(new BorderLayout());

    JEngine eng;
    DiskModel currentDisk;
    DiskMap dmap;

    private final int hpad = 3;
    private final int vpad = 2;

    public JDiskLayout(JEngine eng, DiskModel currentDisk)
    {
        super();
        this.eng = eng;
        this.currentDisk = currentDisk;
        dl = new DiskLayoutComponent(currentDisk);
        caption = "Disk Layout ";
        // Sections are built before the preferred size is read and the panel is assembled.
        refactor();
        Dimension dim = getPreferredSize();
        // The drawing area is made hpad by vpad smaller than this component's preferred size, so
        // 400x200 becomes 397x198.
        dim.setSize(dim.width-hpad,dim.height-vpad);
        dl.setPreferredSize(dim);
        setLayout(new BorderLayout());
        panel.setBorder(new TitledBorder(caption));
        panel.add(dl,BorderLayout.CENTER);
        add(panel,BorderLayout.CENTER);
        makeTableListener(currentDisk);
    }

    DiskLayoutComponent getDiskLayout()
    {
        return dl;
    }


    void setCaption(String newCaption)
    {
        caption = newCaption;
    }

    public void refactor()
    {
        // Old sections are cleared first, so repeated calls do not stack duplicate sections.
        dl.clearSections();
        dmap = new DiskMap(currentDisk);
        Vector layout = dmap.layout;
        DiskSection ds = null;
        // Holds the most recent primary extended section. Later logical and freespace regions are
        // attached to it as children, and none are attached while it is still null.
        DiskSection extendedSection = null;

        for(int i=0; i<layout.size(); i++)
        {
            PartitionModel pm = (PartitionModel) layout.elementAt(i);
            
            // Primary partition
            if(pm.IsPrimary())
            {
                // This is the extended partition whose children are logicals
                if(pm.IsFreespace())
                    ds = new DiskSection(currentDisk, pm.em, pm.freeStart, pm.freeLength);
                else
                {
                    // Freespace is tested before IsExtended because IsExtended reads the entry
                    // model, which freespace regions lack.
                    ds = new DiskSection(currentDisk, pm.em, pm.getStartSector(), pm.getLength());
                    if(pm.IsExtended())	
                    {
                        extendedSection = ds;
                    }
                }
                // Only primary regions are added at top level; logical ones appear only as
                // children of the extended section.
                dl.addSection(ds);
            }
            // Logical partition
            else
            {
                // Freespace inside the extended partition
                if(pm.IsFreespace())
                {
                    ds = new DiskSection(currentDisk, pm.em, pm.freeStart, pm.freeLength);
                    if(extendedSection != null)
                        extendedSection.addChild(ds);
                }
                // Logical partition
                else
                {
                    ds = new DiskSection(currentDisk, pm.em, pm.getStartSector(), pm.getLength());
                    // A logical entry that is itself extended is built but never added to the
                    // display.
                    if(!pm.IsExtended())
                    {
                        if(extendedSection != null)
                            extendedSection.addChild(ds);
                    }
                }
            }
        }
        dl.repaint();
    }

    public void setCurrentDisk(DiskModel dm)
    {
        // The layout stops listening to the old disk's tables and listens to the new disk's.
        for(int i=0; i<currentDisk.NumTables(); i++)
            currentDisk.getTable(i).removeTableListener(this);
        // Listeners are removed from the old disk's tables before currentDisk is overwritten,
        // because the old reference is gone afterwards.
        currentDisk = dm;
        dl.setCurrentDisk(dm);
        makeTableListener(dm);
        refactor();
    }

    public void TableChanged(TableEvent event)
    {
        // Re-registers on every table of the event's disk and repaints, without calling refactor,
        // so the sections are not rebuilt here.
        makeTableListener(event.getSource().dm);
        dl.repaint();
    }

    private void makeTableListener(DiskModel dm)
    {
        for(int i=0; i<dm.NumTables(); i++)
        {
            TableModel tm = dm.getTable(i);
            // Removing before adding leaves one registration per table, even when this runs again
            // from TableChanged.
            tm.removeTableListener(this);
            tm.addTableListener(this);
        }
    }
}
