/*
 * Callback interface that receives EngineEvent objects through engineChanged.
 */
package com.dalretec;

interface EngineListener{
	void engineChanged(EngineEvent e);
}
