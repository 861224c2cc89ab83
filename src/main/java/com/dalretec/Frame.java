/*
 * Builds the main Swing window over a JEngine, with one DiskModel per engine disk. A combo box
 * chooses the disk and a list of table sectors chooses the table. A JPartitionTable shows that
 * table's entries and a JDiskLayout draws the disk. currentDisk and currentTable are the shared
 * selection that every refresh reads. Table edits not flagged as UI events enable Save and
 * Discard; saving, discarding and restoring disable them, and engine change events rebuild the
 * sector list and the table view.
 */
package com.dalretec;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class Frame extends JFrame implements ActionListener,
                                      ListSelectionListener,
                                      TableListener,
                                      EngineListener {
    // containers
    Vector disks = new Vector();

    // engine
    JEngine eng;
    
    // models this frame observes
    DiskModel defaultDisk;      // default disk
    /**
     * The position in disks equals the engine disk number, because the constructor stores
     * DiskModel(i) at index i; the combo box index is used directly as that position.
     */
    DiskModel currentDisk;      // current disk
    final int defaultTable = 0;      // default table to look at
    /**
     * Index into the current disk's tables; refreshTables resets it to defaultTable when it is not
     * below the disk's NumTables.
     */
    int currentTable = defaultTable;        // table currently being examined
    int numDisks;

    // View-related instance
    JComboBox cbDisks;
    JLabel lblGeo;
    JLabel lblSizeMB;
    JList jlPTS;
    DefaultListModel ptsListModel;
    JScrollPane scrollPanePTS;

    // menus
    JMenuBar mainMenu = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    JMenuItem miRestore = new JMenuItem("Restore");
    JMenuItem miBackup = new JMenuItem("Backup");
    JMenuItem miFileExit = new JMenuItem("Exit");

    // views
    JPartitionTable jpTable;
    JDiskLayout diskLayout;

    // buttons
    JButton btnSave = new JButton("Save Changes");
    JButton btnDiscard = new JButton("Discard Changes");

    Frame(JEngine engine){
        super();

        // save instance
        eng = engine;
        // Registering here makes engine change events call engineChanged, which rebuilds the
        // sector list and the tables.
        eng.addEngineListener(this);

        // model
        numDisks = eng.NumDisks();
        for(int i = 0; i < eng.NumDisks(); i++)
            disks.addElement(new DiskModel(i,eng));
        // At least one disk is needed, since elementAt(0) throws ArrayIndexOutOfBoundsException
        // when NumDisks returns 0. currentDisk must be set before the geometry labels and the
        // JList are built, because they read it.
        defaultDisk = (DiskModel)disks.elementAt(0);
        currentDisk = defaultDisk;
        
        diskLayout = new JDiskLayout(eng, currentDisk);

        JEngineDiskList dl = new JEngineDiskList(eng);

        // UI Containers
        Container southPanel;
        Container cp = new JPanel(new BorderLayout(5,3));
        Container centerPanel = new JPanel(new BorderLayout());
        southPanel = new JPanel(new BorderLayout());

        JPanel diskInfoPanel = new JPanel(new BorderLayout());
        JPanel partitionPanel = new JPanel(new BorderLayout());

        Container panelCBDisks = new JPanel(new FlowLayout());
        Container panelGeo = new JPanel(new BorderLayout());
        Container panelPTSList = new JPanel(new BorderLayout());
        Container panelPTS = new JPanel(new BorderLayout());
        Container panelBtns = new JPanel(new BorderLayout());
        Container panelbtnSave = new JPanel(new FlowLayout());
        Container panelbtnDiscard = new JPanel(new FlowLayout());

        // Closing the window calls Exit(0), which ends the JVM through System.exit without saving
        // pending edits.
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){ Exit(0); }
        });
        
        // Menu setup
        miFileExit.addActionListener(this);
        miBackup.addActionListener(this);
        miRestore.addActionListener(this);

        fileMenu.add(miBackup);
        fileMenu.add(miRestore);
        fileMenu.addSeparator();
        fileMenu.add(miFileExit);
        mainMenu.add(fileMenu);
        
        setJMenuBar(mainMenu);

        // UI Configurations
        cbDisks = new JComboBox(dl.getData());
        cbDisks.setPreferredSize(new Dimension(250,25));
        // actionPerformed ignores a combo box action when the disk chosen is the one already
        // shown.
        cbDisks.addActionListener(this);

        // get geometry strings
        String geoStr = getGeoString();
        String sizeStr = getSizeMBString();

        lblGeo = new JLabel(geoStr);
        lblGeo.setPreferredSize(new Dimension(250,25));
        
        lblSizeMB = new JLabel(sizeStr);
        lblSizeMB.setPreferredSize(new Dimension(250,25));

        // Each row is one of the current disk's table sectors, and the row index is used as the
        // table index in getTable.
        jlPTS = new JList(currentDisk.getPTSVector());
        jlPTS.setVisibleRowCount(5);
        jlPTS.setSelectedIndex(currentTable);
        jlPTS.addListSelectionListener(this);

        scrollPanePTS = new JScrollPane(jlPTS);
        scrollPanePTS.setPreferredSize(new Dimension(100,90));

        btnSave.setPreferredSize(new Dimension(175,25));
        btnDiscard.setPreferredSize(new Dimension(175,25));

        // Both buttons start disabled; TableChanged enables them on the first table event not
        // flagged as a UI event.
        btnSave.setEnabled(false);
        btnDiscard.setEnabled(false);

        btnSave.addActionListener(this);
        btnDiscard.addActionListener(this);

        // Setup containers
        cp.add(centerPanel, BorderLayout.CENTER);
        cp.add(southPanel, BorderLayout.SOUTH);

        centerPanel.add(diskInfoPanel, BorderLayout.WEST);
        centerPanel.add(partitionPanel, BorderLayout.CENTER);

        jpTable = new JPartitionTable(currentDisk.getTable(currentTable));
        jpTable.addTableListener(this);

        southPanel.add(jpTable, BorderLayout.CENTER);
        southPanel.add(diskLayout, BorderLayout.NORTH);

        // diskInfoPanel
        diskInfoPanel.setBorder(new TitledBorder("Disk Info:"));

        panelCBDisks.add(cbDisks);
        panelGeo.add(lblGeo, BorderLayout.NORTH);
        panelGeo.add(lblSizeMB, BorderLayout.CENTER);

        diskInfoPanel.add(panelCBDisks, BorderLayout.NORTH);
        diskInfoPanel.add(panelGeo, BorderLayout.CENTER);
        
        // partitionPanel
        partitionPanel.setBorder(new TitledBorder("Partition Table:"));

        partitionPanel.add(panelPTS, BorderLayout.CENTER);
        
        panelPTS.add(new JLabel("Table Sectors:"), BorderLayout.NORTH);
        panelPTS.add(panelPTSList, BorderLayout.WEST);
        panelPTSList.add(scrollPanePTS);       
        
        panelPTS.add(panelBtns, BorderLayout.EAST);

        // BtnSave
        panelbtnSave.add(btnSave);
        panelbtnDiscard.add(btnDiscard);

        panelBtns.add(panelbtnSave, BorderLayout.NORTH);
        panelBtns.add(panelbtnDiscard, BorderLayout.CENTER);

        // Finally, set contentPane, size and listen on partition table
        getContentPane().add(cp);
        // The window width is the partition table's preferred width plus 50 pixels, and the layout
        // strip uses the same width, so jpTable must exist before these lines.
        setSize(jpTable.getPreferredSize().width + 50, 420);
        diskLayout.setPreferredSize(new Dimension(jpTable.getPreferredSize().width, 60));

        // diskLayout also listens to the table, next to the frame itself.
        jpTable.addTableListener(diskLayout);

        setTitle("Dalretec");
        
        // Show the world!!
        setVisible(true);
    }

    // TableModel listener
    public void TableChanged(TableEvent evt){
        // Events flagged isUiEvent leave the buttons as they are; any other event marks the table
        // as having pending edits.
        if(!evt.isUiEvent()){
            btnSave.setEnabled(true);
            btnDiscard.setEnabled(true);
        }
    }
    
    // EngineListener
    public void engineChanged(EngineEvent event){
        // The sector list is rebuilt here, then refreshTables clamps currentTable, resets the
        // table model and rebuilds the list again with the clamped index.
        refreshPTSList();
        refreshTables();
    }

    // ActionListener
    public void actionPerformed(ActionEvent e){
        // Backup and Restore are tested with separate ifs; only Exit, Save, Discard and the combo
        // box form one if-else chain, so at most one of those four runs per event.
        if(miBackup.equals(e.getSource()))
            miBackup_Clicked(e);
        if(miRestore.equals(e.getSource()))
            miRestore_Clicked(e);        
        if(miFileExit.equals(e.getSource()))
            miFileExit_Clicked(e);
        else if(btnSave.equals(e.getSource()))
            btnSave_Clicked(e);
        else if(btnDiscard.equals(e.getSource()))
            btnDiscard_Clicked(e);
        else if(cbDisks.equals(e.getSource())
             && currentDisk.disk != cbDisks.getSelectedIndex())
            cbDiskChanged(e);
    }

    // called when a modal disk selection has been made
    public void cbDiskChanged(Object e){
        // so now that we have a changed disk selection, we
        // should update our scope
        // currentDisk
        currentDisk = (DiskModel)disks.elementAt(cbDisks.getSelectedIndex());
        // table currently aimed at
        refreshTables();
        // refreshTables above has already switched the table view, labels and sector list; the
        // layout is pointed at the new disk last.
        diskLayout.setCurrentDisk(currentDisk);
    }
    
    // File->Exit
    public void miFileExit_Clicked(Object e){
        Exit(0);
    }
    
    // File->Backup
    public void miBackup_Clicked(Object e){
    	// The filter only limits what the chooser shows; a missing .plf extension is added to the
    	// path below.
    	JFileChooser ch = new JFileChooser();
    
    	ExampleFileFilter plf = new ExampleFileFilter();
    	plf.addExtension("plf");
    	plf.setDescription("Partition Layout Files");
    	ch.setFileFilter(plf);
    
    	if(ch.showDialog(this,"Select Backup File") == JFileChooser.APPROVE_OPTION){
    		String file = ch.getSelectedFile().getAbsolutePath();
    	
    		File fdest = new File(file);
    		int answer = -1;
    
    		// ask before overwriting; "No" lets the user choose another file
    		if(fdest.exists()){
    			// YES_OPTION goes on to overwrite, CANCEL_OPTION stops, and NO_OPTION reopens the
    			// chooser through a recursive call and then returns.
    			answer = JOptionPane.showConfirmDialog(this,"File exists! Okay to overwrite?");
    			if(answer == JOptionPane.CANCEL_OPTION)
    				return;
    			else if(answer == JOptionPane.NO_OPTION){
    				miBackup_Clicked(e);
    				return;
    			}
    		}
    
    		if(file.compareTo("") == 0){
    			return;
    		}
    
    		// check for proper extension : [adding]
    		int ndx = file.lastIndexOf('.');
    		    
    		// Examples: layout becomes layout.plf, notes.txt becomes notes.txt.plf, and backup.PLF
    		// is kept as is because the extension check ignores case.
    		if(ndx == -1){
    			file += ".plf";
    			ndx = file.lastIndexOf('.');
    		}
    		String ext = file.substring(ndx + 1);
    			    
    		if(ext.toUpperCase().compareTo("PLF") != 0)
    			file += ".plf";
    
    		    
    		// The engine writes to the final, extension-adjusted path, and the message below
    		// reports that same path.
    		eng.backup(file);
    
    		String message = "Backed up partition data to " + file;
    		JOptionPane.showMessageDialog(this,message);
    	}
    }

    // File->Restore
    public void miRestore_Clicked(Object e){
    	JFileChooser ch = new JFileChooser();
    
      	ExampleFileFilter plf = new ExampleFileFilter();
    	plf.addExtension("plf");
    	plf.setDescription("Partition Layout Files");
    	ch.setFileFilter(plf);
 
    	if(ch.showDialog(this,"Restore From File") == JFileChooser.APPROVE_OPTION){
    		String backupFile = ch.getSelectedFile().getAbsolutePath();

    		if(backupFile.compareTo("") == 0)
    			return;

    		// The restore goes straight to the engine; the frame only reloads its view of the
    		// current disk afterwards.
    		eng.restore(backupFile);    

    		String message = "Partition data restored from " + backupFile;
    		JOptionPane.showMessageDialog(this,message);
    	}

    	// These steps run whether or not the dialog was approved, so even a cancelled restore
    	// reloads the current disk and disables both buttons.
    	currentDisk.Reload();
    	diskLayout.refactor();

    	btnSave.setEnabled(false);
    	btnDiscard.setEnabled(false);
    }

    // btnSave
    public void btnSave_Clicked(Object e){
        // flush changes to engine; a failed save is reported and leaves both buttons enabled
        try{
            currentDisk.SaveTables();
            btnSave.setEnabled(false);
            btnDiscard.setEnabled(false);
        } catch(Exception ex){
            JOptionPane.showMessageDialog(this, "Changes were not all saved: " + ex.getMessage());
        }

        // This runs after both success and failure, setting the table model again from currentDisk
        // and refreshing the labels and the sector list.
        refreshTables();
        // The layout is rebuilt because saved tables can change the drawn partitions.
        diskLayout.refactor();
    }

    // btnDiscard
    public void btnDiscard_Clicked(Object e){
        // reload all disk tables
        currentDisk.Reload();

        btnSave.setEnabled(false);
        btnDiscard.setEnabled(false);
    }

    // ListSelectionListener
    public void valueChanged(ListSelectionEvent e){
        // Events sent while the selection is still being adjusted are skipped, so only the settled
        // index is used.
        if(e.getValueIsAdjusting())
            return;
        int selectedPTS = ((JList)e.getSource()).getSelectedIndex();

        // swap partition table model
        currentTable = selectedPTS;
        // After the model swap the frame registers with the table again, as refreshTables also
        // does.
        jpTable.setModel(currentDisk.getTable(currentTable));

        // setup listener
        jpTable.addTableListener(this);
    }

    public void Exit(int code){ System.exit(code); }

    // refreshPTSList - rebuilds the table sector list of the current disk
    private void refreshPTSList(){
        // A new JList replaces the old one in the scroll pane, so the selection index and the
        // listener are set again each time.
        jlPTS = new JList(currentDisk.getPTSVector());
        jlPTS.setVisibleRowCount(5);
        jlPTS.setSelectedIndex(currentTable);
        jlPTS.addListSelectionListener(this);
        scrollPanePTS.setViewportView(jlPTS);
    }

    // refreshTables - resets the partition table model and the disk info of the current disk
    private void refreshTables(){
        // Falls back to table 0 when currentTable is not below NumTables, e.g. after switching to a
        // disk with fewer tables.
        if(currentTable >= currentDisk.NumTables())
            currentTable = defaultTable;
        jpTable.setModel(currentDisk.getTable(currentTable));
        jpTable.addTableListener(this);

        // reset view variables
        lblGeo.setText(getGeoString());
        // Both labels re-read the engine geometry, now for whatever disk is current.
        lblSizeMB.setText(getSizeMBString());

        refreshPTSList();
    }

    private String getGeoString() {
       // The values appear in the order cylinders, heads, sectors.
       return "CHS Geometry: " +
        String.valueOf(eng.getDiskCylinders(currentDisk.getDiskNumber())) + ", " +
        String.valueOf(eng.getDiskHeads(currentDisk.getDiskNumber())) + ", " +
        String.valueOf(eng.getDiskSectors(currentDisk.getDiskNumber()));
    }
    
    private String getSizeMBString(){
    	int heads = eng.getDiskHeads(currentDisk.getDiskNumber());
    	int cyls = eng.getDiskCylinders(currentDisk.getDiskNumber());
    	int sects = eng.getDiskSectors(currentDisk.getDiskNumber());
    	
    	// Integer division truncates the result: 1024 cylinders × 255 heads × 63 sectors =
    	// 16450560, and dividing by 2048 gives 8032. The product is computed in int, so it wraps
    	// once it exceeds 2147483647.
    	return "Size(MB): " + String.valueOf(heads * cyls * sects / 2048);
    }
}
