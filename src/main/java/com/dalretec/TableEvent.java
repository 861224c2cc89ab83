/*
 * Table-change event carrying the TableModel it came from and an event type.
 */
package com.dalretec;

class TableEvent extends DalretecEvent
{
    TableModel src;
    TableEvent(TableModel source, int eventType)
    {
        src = source;
        setEventType(eventType);
    }
    public TableModel getSource()
    {
        return src;
    }
}
