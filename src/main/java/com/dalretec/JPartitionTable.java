/*
 * Shows one partition table as four entry rows under a header of column labels, framed by a border
 * titled with the table's sector. The table registers itself as an EntryListener on each entry's
 * model. It relays every entry change to its TableModel's listeners as a TableEvent of the same
 * type. setModel rebinds all four rows to a new table and retitles the border.
 */
package com.dalretec;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class JPartitionTable extends JComponent
    implements EntryListener
{
    private TableModel model;
    /**
     * One row per entry slot; indexes 0 to 3 match TableModel.getEntry.
     */
    JPartitionEntry[] entries = new JPartitionEntry[4];
    JLabel pts = new JLabel();
    JPanel panel = new JPanel(new BorderLayout());
    JPanel labels = new JPanel();
    JLabel lblActive = new JLabel("Boot");
    JLabel lblType = new JLabel("Type");
    JLabel lblBCylinder = new JLabel("BCyl");
    JLabel lblBHead = new JLabel("BHd");
    JLabel lblBSector = new JLabel("BSect");
    JLabel lblECylinder = new JLabel("ECyl");
    JLabel lblEHead = new JLabel("EHd");
    JLabel lblESector = new JLabel("ESect");
    JLabel lblStart = new JLabel("Start");
    JLabel lblLength = new JLabel("Length");
    JLabel lblPound = new JLabel("#");
   
    /**
     * Without a model the rows show placeholders, and the border title stays empty until setModel
     * is called.
     */
    JPartitionTable()
    {
	entries[0] = new JPartitionEntry();
	entries[1] = new JPartitionEntry();
	entries[2] = new JPartitionEntry();
	entries[3] = new JPartitionEntry();

        model = null;

        Initialize();
    }

    JPartitionTable(TableModel tm)
    {
	entries[0] = new JPartitionEntry(tm.getEntry(0));
	entries[1] = new JPartitionEntry(tm.getEntry(1));
	entries[2] = new JPartitionEntry(tm.getEntry(2));
	entries[3] = new JPartitionEntry(tm.getEntry(3));
	model = tm;
        Initialize();
    }

    public void EntryChanged(EntryEvent e)
    {
        // Requires a model; the relayed event carries the table model, not this component, as its
        // source.
        model.NotifyListeners(new TableEvent(model, e.getEventType()));
    }

    void Reload()
    {
        for(int i=0; i<4; i++)
            entries[i].Reload();
    }

    void setModel(TableModel tm)
    {
	model = tm;
	// The sector is fetched from the engine on each call, through TableModel.getPTS.
	pts.setText("Partition Table Data at Sector: " + model.getPTS());
	((TitledBorder)panel.getBorder()).setTitle(pts.getText());
	for(int i=0; i<4; i++)
	{
	    EntryModel em = tm.getEntry(i);
	    // The table's registration is removed from the row's old model before the row switches
	    // models, so the old entry stops reaching this table.
	    entries[i].removeEntryListener(this);
	    em.addEntryListener(this);
	    entries[i].setModel(em);
	}
	repaint();
    }

    private void Initialize()
    {
	// With a model, each row gets its entry, and this table is registered with that entry's model
	// through the row.
	if(model != null)
	for(int i=0; i<4; i++)
        {
            entries[i].setModel(model.getEntry(i));
            entries[i].addEntryListener(this);
        }
        // Each header label takes the width of the matching field in row 0, so the headers line up
        // with the columns below.
        lblActive.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(0).width,25));
        lblType.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(1).width,25));
        lblBCylinder.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(2).width,25));
        lblBHead.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(3).width,25));
        lblBSector.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(4).width,25));
        lblECylinder.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(5).width,25));
        lblEHead.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(6).width,25));
        lblESector.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(7).width,25));
        lblStart.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(8).width,25));
        lblLength.setPreferredSize(new Dimension(entries[0].getFieldPreferredSize(9).width,25));

        // The "#" label comes first, above each row's entry-number label.
        labels.add(lblPound);
        labels.add(lblActive);
        labels.add(lblType);
        labels.add(lblBCylinder);
        labels.add(lblBHead);
        labels.add(lblBSector);
        labels.add(lblECylinder);
        labels.add(lblEHead);
        labels.add(lblESector);
        labels.add(lblStart);
        labels.add(lblLength);

	if(model != null)
	    pts.setText("Partition Table Data at Sector: " + model.getPTS());

	setLayout(new BorderLayout());
	// The border title is read from the label here, and again by setModel.
	panel.setBorder(new TitledBorder(pts.getText()));
	// Rows 0 and 1 go in one inner panel and rows 2 and 3 in another, placed in the center and
	// south of the main panel.
	Container inner1 = new JPanel(new BorderLayout());
	Container inner2 = new JPanel(new BorderLayout());
        panel.add(labels, BorderLayout.NORTH);
	panel.add(inner1, BorderLayout.CENTER);
	panel.add(inner2, BorderLayout.SOUTH);
	inner1.add(entries[0], BorderLayout.NORTH);
        inner1.add(entries[1], BorderLayout.CENTER);
	inner2.add(entries[2], BorderLayout.NORTH);
        inner2.add(entries[3], BorderLayout.CENTER);
	add(panel, BorderLayout.CENTER);
    }

    public void addTableListener(TableListener tel)
    {
        // Both methods require a model.
        model.addTableListener(tel);
    }

    public void removeTableListener(TableListener tel)
    {
        model.removeTableListener(tel);
    }
}
