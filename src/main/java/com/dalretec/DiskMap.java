package com.dalretec;

import java.util.Vector;

/**
 * Interprets a <code>DiskModel</code> to provide a sorted layout of all
 * partitions and free space on a disk.
 */
class DiskMap{

	/* The layout vector is kept sorted such that layout[0] has the first
		sector, and each subsequent PartitionModel has sectors higher than the ones
		of the previous model.
	*/
	DiskModel dm;
    /**
     * Rows are kept ordered by start sector through addSorted.
     */
    Vector layout;

	/**
	Creates a <code>DiskMap</code> from a <code>DiskModel</code>.  The layout is
	<code>Vector</code> of <code>PartitionModel</code>s which describe an
	arrangement of existing disk partitions, with free space represented as
	unallocated partitions.
	*/
	DiskMap(DiskModel dm){
		this.layout = new Vector();
		this.dm = dm;
		Init();
	}

	//Do the actual work
	private void Init(){
		PartitionModel pm, prev;
		TableModel tm;
		EntryModel em, pri, extd, firstlog;
		extd = null;
		
		if(dm != null){
			for(int i = 0; i < dm.NumTables(); i++){
              tm = dm.getTable(i);
				pri = firstlog = null;
				for(int j = 0; j < 4; j++){
					em = tm.getEntry(j);
					// Table 0 contributes every used entry as its own row, and the single extended
					// entry found there is remembered in extd.
					if(tm.getPTS() == 0){
						if(em.IsUsed()){
							if(em.IsExtended()){
								if(extd == null){
									extd = em;
								} else {
									//We don't have multiple extendeds, "can't happen"
									System.exit(1);
								}
							}
						  // Insertion is by start sector, so table order does not decide row
						  // order.
						  this.addSorted(new PartitionModel(tm.getPTS(), em, null, null));
						}
					} else {
						// Other tables keep only their first used non-extended entry and their
						// extended link, and these become one combined row.
						if(em.IsUsed()){
							if(em.IsExtended()){
								firstlog = em;
							} else if(pri == null){
								pri = em;
							}
						}
					}
				}
				if(tm.getPTS() > 0){
					this.addSorted(new PartitionModel(tm.getPTS(), pri, extd, firstlog));
					firstlog = null;
				}
			}
		}

		//Guarantee at least one free space partition exists on an empty disk
		if(this.layout.isEmpty()){
			//Add empty partition row for the whole disk after the first track
			pm = new PartitionModel(0, dm.getGeometry().sectors,
									dm.getGeometry().DiskSectors() - dm.getGeometry().sectors, null, null);
			this.addSorted(pm);
			return;
		}
		
		pm = (PartitionModel)this.layout.elementAt(0);
		// Sectors before the first track end are not treated as a gap; only space after it is.
		if(pm.getStartSector() > dm.getGeometry().sectors){
			//If the first partition doesn't start right after the first track,
			//  there must be a gap before the first entry.
			//Add an empty partition row if this is the case
			this.addSorted(new PartitionModel(0, dm.getGeometry().sectors,
			 (pm.getStartSector() - dm.getGeometry().sectors), null, null));
		}
		
		//Invariant: pm 0 through i are correctly positioned in disk layout
		// pm i+1 could still have a start > the end of pm i.
		prev = null;
		for(int i = 1; i < this.layout.size(); i++){
			prev = pm;
			pm = (PartitionModel)this.layout.elementAt(i);
			while(pm != null && !pm.IsPrimary()) {
				try{
					// Each read advances i first, which skips over rows that are not primary and
					// leaves i at the row read, so the row after it is not skipped.
					pm = (PartitionModel)this.layout.elementAt(++i);
				} catch(Exception e){
					pm = null;
				}
			}
			//Now pm is null (nothing after), a primary, or
			//  a logical which comes before all the primary partitions.
			if(pm != null && pm != prev){
				//Need to add gap if last entry far enough away from current,
				// same size = no gap
				if(pm.getStartSector() > prev.getEndSector() + 1){
					int sz = pm.getStartSector() - (prev.getEndSector() + 1);
					this.addSorted(new PartitionModel(0, prev.getEndSector() + 1, sz, null, null));
				}
			}
		}
		//Add gap to the end of the disk, after the last primary when logicals come last
		if(pm == null)
			pm = prev;
		if(pm != null && pm.getEndSector() + 1 < dm.getGeometry().DiskSectors()){
			int spct = dm.getGeometry().DiskSectors() - (pm.getEndSector() + 1);
			this.addSorted(new PartitionModel(0, pm.getEndSector() + 1, spct, null, null));
		}
		
	}

	/**
	 * A new row goes before the first row that starts later; rows with equal starts keep their
	 * insertion order.
	 */
	private void addSorted(PartitionModel pm){
		boolean inserted = false;
		for(int i = 0; !inserted && i < layout.size(); i++){
			if(((PartitionModel)layout.elementAt(i)).getStartSector() > pm.getStartSector()){
				this.layout.insertElementAt(pm, i);
				inserted = true;
			}
		}
		if(!inserted){
			layout.addElement(pm);
		}
	}

	/**
	Returns a <code>String</code> representation of this <code>DiskMap</code>.
	*/
	public String toString(){
		PartitionModel p;
		String ret = "DiskMap - ";
		ret += System.getProperty("line.separator");
		for(int i = 0; i < layout.size(); i++){
			p = (PartitionModel)layout.elementAt(i);
			ret += "\t";
			ret += p.toString() + "    ";
			ret += p.getStartSector();
			ret += System.getProperty("line.separator");
		}
		return ret;
	}
}
