package com.dalretec;

/**
 * Base class for all DalretecEvent types.
 */
abstract class DalretecEvent
{
    // These are bitmasks


  /**
   * Indicates direct user action (clicked a button, etc.)
   */
    public static final int UI_EVENT = 1;

  /**
   * Indicates that the object that fired this event has updated internal
   * data members.
   */
    public static final int DATA_CHANGED_EVENT = 1 << 4;

  //Bitmask of various properties giving info about this event
    private int eventType = 0;

    /**
     * Returns the event type bitmask
     * @return the event type
     */
    public int getEventType ()
    {
      return eventType;
    }

  //Add an event type to this event
    private void addEventType (int eventMask)
    {
      // Bits only accumulate; nothing here ever clears a type once it is added.
      eventType |= eventMask;
    }

    /**
     * Tests for UI event
     * @return true if this is a UI event, false otherwise.
     */
    public boolean isUiEvent ()
    {
      // Types are independent bits, so an event can be a UI event and a data-changed event at
      // once.
      return(eventType & DalretecEvent.UI_EVENT) != 0;
    }

  /**
   * Tests for data changed event
   * @return true if the object that fired this event changed internal data,
   * false otherwise.
   */
    public boolean isDataChangedEvent()
    {
      return(eventType & DalretecEvent.DATA_CHANGED_EVENT) != 0;
    }

  /**
   * Initializes this event with a given type.
   * @param eventType bitmask to specify event type
   */
    protected void setEventType (int eventType)
    {
      // This ORs into the existing bits rather than replacing them, so calling it twice leaves
      // both types set.
      this.addEventType(eventType);
    }
}
