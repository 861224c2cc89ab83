package com.dalretec;

import java.util.Vector;

class DiskModel{
	int disk;
	JEngine eng;
	Vector tables = new Vector();

	//Make an abstracted disk from an engine and disk number
	DiskModel(int dn, JEngine eng){
		this.disk = dn;
		this.eng = eng;
		// One TableModel is built per table the engine reports at construction time; NumTables
		// later asks the engine again.
		for(int i = 0; i < NumTables(); i++){
			tables.addElement(new TableModel(i, this));
		}
	}
	
	//Get the number of partition tables for this disk
	int NumTables(){
		return eng.NumTables(disk);
	}
	TableModel getTable(int idx){
		return (TableModel)tables.elementAt(idx);
	}
	//Get the engine for this disk
	JEngine getEngine(){
		return eng;
	}
	int getDiskNumber(){
		return disk;
	}
	
	/**
	 * Each table's PTS value, in table order.
	 */
	Vector getPTSVector(){
		Vector res = new Vector();
		for(int i = 0; i < NumTables(); i++){
			res.addElement(new Integer(getTable(i).getPTS()));
		}
		return res;
	}
	
	//Commit every entry, then the disk; stops on the first failed entry and throws its exception
	public void SaveTables() throws Exception{
		TableModel tm;
		for(int i = 0; i < this.NumTables(); i++){
			tm = getTable(i);
			// Listeners hear about each table before its entries are committed.
			tm.NotifyListeners(new TableEvent(tm, DalretecEvent.DATA_CHANGED_EVENT));			
			for(int j = 0; j < 4; j++){
				// The first failed entry ends the save without eng.Commit and is passed to the
				// caller; entries committed before it stay committed.
				tm.getEntry(j).Commit();
			}
		}
		eng.Commit(this, disk);
	}

	//Reload data from the disk
	public void Reload(){
		for(int i = 0; i < this.NumTables(); i++){
			for(int j = 0; j < 4; j++){
				((TableModel)tables.elementAt(i)).getEntry(j).Reload();
			}
		}
	}

	public DiskGeometry getGeometry(){
		// A new object is returned on each call, built from the engine's current values.
		return new DiskGeometry(disk, eng.getDiskCylinders(disk),
			eng.getDiskHeads(disk), eng.getDiskSectors(disk));
	}
}
