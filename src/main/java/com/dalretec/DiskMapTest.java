/*
 * Builds a DiskMap for disk 0 and prints any exception's stack trace.
 */
package com.dalretec;

class DiskMapTest{
	public static void main(String[] args){
		try{
		new DiskMap(new DiskModel(0, JEngine.getInstance()));
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
