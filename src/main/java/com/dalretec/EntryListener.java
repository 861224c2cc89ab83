/*
 * Callback interface that receives EntryEvent objects through EntryChanged.
 */
package com.dalretec;

interface EntryListener{
	void EntryChanged(EntryEvent e);
}
