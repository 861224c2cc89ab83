/*
 * Shows one partition table entry as a row of ten text fields bound to an EntryModel. Moving the
 * caret in a field makes caretUpdate write that field's text back to the model under the field's
 * index. UpdateValues copies model values into the fields and colors modified ones red. It runs on
 * every paint, so an EntryChanged notification only needs to request a repaint. The row registers
 * itself as an EntryListener on whichever model it holds.
 */
package com.dalretec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

public class JPartitionEntry extends JComponent implements CaretListener, EntryListener
{
    EntryModel model;
    /**
     * Field order is fixed: active flag, type, begin cylinder, head, sector, end cylinder, head,
     * sector, start, length. The array index is also the index passed to model.setValue.
     */
    JTextField[] data = new JTextField[10];
    JPanel panel = new JPanel();
    JLabel eNum = new JLabel();
    boolean selected = false;
    JPartitionEntry()
    {
        model = null;
        Initialize();
    }

    JPartitionEntry(EntryModel em)
    {
        model = em;
        Initialize();
    }

    public void setModel(EntryModel em)
    {
        // Detaches from the previous model so it no longer triggers repaints here; em must not be
        // null.
        if(model != null)
            model.removeEntryListener(this);
        model = em;
        model.addEntryListener(this);
        UpdateValues();
    }

    public void Reload()
    {
        // Requires a model.
        model.Reload();
        UpdateValues();
    }

    public void Initialize()
    {
        setLayout(new BorderLayout());

        for(int i=0; i<10; i++)
            data[i] = new JTextField();

        // With no model the fields are created but not added, and a placeholder label is shown
        // instead.
        if(model != null)
            eNum.setText(String.valueOf(model.entry));
        eNum.setPreferredSize(new Dimension(10,30));
        panel.add(eNum);

        if(model != null)
        {
            data[0].setText(model.Active());
            data[0].setPreferredSize(new Dimension(40,30));
            data[0].addCaretListener(this);
            data[1].setText(model.Type());
            data[1].setPreferredSize(new Dimension(40,30));
            data[1].addCaretListener(this);
            data[2].setText(model.BeginCylinder());
            data[2].setPreferredSize(new Dimension(50,30));
            data[2].addCaretListener(this);
            data[3].setText(model.BeginHead());
            data[3].setPreferredSize(new Dimension(40,30));
            data[3].addCaretListener(this);
            data[4].setText(model.BeginSector());
            data[4].setPreferredSize(new Dimension(40,30));
            data[4].addCaretListener(this);
            data[5].setText(model.EndCylinder());
            data[5].setPreferredSize(new Dimension(50,30));
            data[5].addCaretListener(this);
            data[6].setText(model.EndHead());
            data[6].setPreferredSize(new Dimension(40,30));
            data[6].addCaretListener(this);
            data[7].setText(model.EndSector());
            data[7].setPreferredSize(new Dimension(40,30));
            data[7].addCaretListener(this);
            data[8].setText(model.Start());
            data[8].setPreferredSize(new Dimension(80,30));
            data[8].addCaretListener(this);
            data[9].setText(model.Length());
            data[9].setPreferredSize(new Dimension(80,30));
            data[9].addCaretListener(this);
	
            // Fields are added in array order, so the row's on-screen order matches data[] and the
            // header labels in JPartitionTable.
            for(int i=0; i<10; i++)
                panel.add(data[i]);

            add(panel, BorderLayout.CENTER);
        }
        else
            add(new JLabel("No data model has been set for this PartitionEntry"));

        if(model != null)
            model.addEntryListener(this);
    }

    Dimension getFieldPreferredSize(int field)
    {
        return data[field].getPreferredSize();
    }
	
    public void caretUpdate(CaretEvent event)
    {
        // Any caret move in a field, including a click without typing, writes that field's current
        // text to the model.
        JTextComponent tmp = (JTextField) event.getSource();
        for(int i=0; i<10;i++)
        {
            if(tmp == data[i])
            {
                model.setValue(i, tmp.getText());
            }
        }
    }
	
    public void UpdateValues()
    {
        // Caret listeners are detached while texts are set. setText moves the caret and would
        // otherwise write every value straight back into the model.
        for(int i=0; i<10; i++)
            data[i].removeCaretListener(this);
        if(model != null)
        {
            data[0].setText(model.Active());
            data[1].setText(model.Type());
            data[2].setText(model.BeginCylinder());
            data[3].setText(model.BeginHead());
            data[4].setText(model.BeginSector());
            data[5].setText(model.EndCylinder());
            data[6].setText(model.EndHead());
            data[7].setText(model.EndSector());
            data[8].setText(model.Start());
            data[9].setText(model.Length());

            // Fields the model reports as modified turn red; all others turn black.
            for(int i=0; i<10; i++)
                if(model.IsModified(i))
                    data[i].setForeground(Color.red);
                else
                    data[i].setForeground(Color.black);
        }
        else
        {
            data[0].setText("NULL");
            data[1].setText("NULL");
            data[2].setText("NULL");
            data[3].setText("NULL");
            data[4].setText("NULL");
            data[5].setText("NULL");
            data[6].setText("NULL");
            data[7].setText("NULL");
            data[8].setText("NULL");
            data[9].setText("NULL");
        }
        for(int i=0; i<10; i++)
            data[i].addCaretListener(this);
    }

    public void EntryChanged(EntryEvent e)
    {
        repaint();
    }

    public void addEntryListener(EntryListener tel)
    {
        // Requires a model; removeEntryListener below also works with none.
        model.addEntryListener(tel);
    }

    public void removeEntryListener(EntryListener tel)
    {
        if(model != null)
            model.removeEntryListener(tel);
    }

    public void paint(Graphics g)
    {
        Color lightyellow = new Color(250, 240,160);
	
        // When the model is selected, all ten fields get a light yellow background.
        for(int i=0; i<10; i++)
        {
            if(model != null && model.selected)
                data[i].setBackground(lightyellow);
            else
                data[i].setBackground(Color.white);
        }
        // Field texts are refreshed from the model on every paint, before the children are drawn.
        UpdateValues();
        super.paint(g);
    }
	
}
