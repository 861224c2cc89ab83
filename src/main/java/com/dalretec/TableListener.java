/*
 * Callback through which a TableModel tells its listeners that a table changed.
 */
package com.dalretec;

interface TableListener
{
    public void TableChanged(TableEvent e);
}
