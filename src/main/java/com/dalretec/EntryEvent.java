package com.dalretec;

class EntryEvent extends DalretecEvent{

	EntryModel src;
	
	/**
	 * No type is set here, so both isUiEvent and isDataChangedEvent return false.
	 */
	EntryEvent(EntryModel pm){
		src = pm;
	}
	
	EntryEvent(EntryModel pm, int type){
		src = pm;
		this.setEventType(type);
	}
	
	public EntryModel getSource(){
		return src;
	}
	
}
