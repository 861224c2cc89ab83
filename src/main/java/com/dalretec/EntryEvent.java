/*
 * Event naming its source EntryModel; the one-argument constructor leaves the type bitmask zero.
 */
package com.dalretec;

class EntryEvent extends DalretecEvent{

	EntryModel src;
	
	EntryEvent(EntryModel em){
		src = em;
	}
	
	EntryEvent(EntryModel em, int type){
		src = em;
		this.setEventType(type);
	}
	
	public EntryModel getSource(){
		return src;
	}
	
}
