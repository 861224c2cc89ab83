/*
 * Holds one disk's cylinder, head and per-track sector counts.
 */
package com.dalretec;

class DiskGeometry{
	int disk;
	int cylinders;
	int heads;
	int sectors;
	
	DiskGeometry(int disk, int cy, int hd, int se){
		this.disk = disk;
		this.cylinders = cy;
		this.heads = hd;
		this.sectors = se;
	}

	/**
	 * Total sectors, for example 10*16*63 = 10080.
	 */
	public int DiskSectors(){
		return cylinders * heads * sectors;
	}
}
