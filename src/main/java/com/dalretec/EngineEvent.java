package com.dalretec;

class EngineEvent extends DalretecEvent{
	Object src;

	EngineEvent(Object o, int type){
		src = o;
		// type is a DalretecEvent bitmask, for example DATA_CHANGED_EVENT.
		this.setEventType(type);
	}

	Object getSource(){
		return src;
	}
}
