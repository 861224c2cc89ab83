package com.dalretec;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Represents one portion of a disk map.  Each section is generally a partition,
 * though it may also just be "free space" or "unallocated sectors".  Nested
 * structures, such as logical partitions inside an extended container, can be
 * kept as child sections.
 */
class DiskSection {
  public DiskModel disk;
  public EntryModel entry;
  /**
   * These are stored as doubles so the multipliers below divide without integer truncation.
   */
  private double absbegin;
  private double length;
  private Vector children; //Subsections of this section
  Rectangle bbox; //Bounding box
  /**
   * Free space has no entry to hold its selection, so the flag lives here.
   */
  private boolean fsSelected = false; //used for free space

  private int pixelWidth;


  /**
   * Creates a new <code>DiskSection</code> and will both fill in this object
   * with the given disk layout values and associate it with the given disk.
   * @param disk The disk that owns this disk section.
   * @param entry Entry that this section represents.  Null value signifies
   * free space.
   * @param absoluteBegin the sector on the disk where the section starts
   * @param length the section's length, in sectors
   */
  DiskSection(DiskModel disk, EntryModel entry,
              int absoluteBegin, int length){
    this.entry = entry; //May be null in case of free space
    this.disk = disk;
    this.absbegin = absoluteBegin;
    this.length = length;
    this.children = new Vector();
    this.pixelWidth = 0;
  }

  //Is this component currently selected?  This function is provided, unlike
  //  the variable, to abstract entries from free space
  boolean isSelected(){
    if(this.entry != null){
      // For real partitions the selection state lives on the EntryModel, shared with anything else
      // holding that entry.
      return entry.selected;
    } else {
      return this.fsSelected;
    }
  }

  /**
   * Mutator that controls the width of this section on-screen (in pixels)
   * @param pixelWidth new pixel width of this component
   */
  public void setPixelWidth(int pixelWidth){
    this.pixelWidth = pixelWidth;
  }

  /**
   * Accessor for pixel width
   * @return  pixel width of this section
   */
  public int getPixelWidth(){
    return pixelWidth;
  }

  //Set section selected / disabled
  void setSelected(boolean sel){
    if(this.entry != null){
      entry.setSelected(sel);
    } else {
      fsSelected = sel;
    }
  }

  //Set bounding box for this component
  void setBbox(Rectangle r){
    bbox = r;
  }

  //Does the point p lie within the bounds of this component?
  boolean containsPoint(Point p){
    // bbox stays null until setBbox, which painting calls.
    return bbox.contains(p);
  }

  //Absolute beginning sector from (0,0,0) CHS
  int getStartSector(){
    return (int)absbegin;
  }

  //Length in sectors of this section
  int getLength(){
    return (int)length;
  }

  /**
   * The disk this section is on
   * @return disk number
   */
  int getDisk(){
    return this.disk.disk;
  }

  /**
   * Get the multiplier that when multiplied by the width of a disk section
   * (in pixels), will offset at the section's starting relative location.
   * @return a double indicating the percentage of the disk map on which this
   * section starts.  For instance, a return value of .8 means that the section
   * starts at the 80% line
   */
  double getStartMultiplier(){
    int sectors_in_disk =disk.getGeometry().DiskSectors();
    // For example, a start of 50400 on a 100800-sector disk gives 0.5.
    return absbegin / sectors_in_disk;
  }

  /**
   * Get the multiplier that when multiplied by the width of a disk section
   * (in pixels), will give the end from start (extend point) without having to
   * worry about the absolute size of the disk.
   * @return a double indicating the percentage of the disk map on which this
   * section ends.  For instance, a return value of .8 means that the section
   * ends at the 80% line
   */
  double getEndMultiplier(){
    int sectors_in_disk = disk.getGeometry().DiskSectors();

    // For example, a start of 50400 with a length of 25200 on a 100800-sector disk gives 0.75.
    return (absbegin + length) / sectors_in_disk;
  }

  //Add a child to this section
  void addChild(DiskSection child){
    children.addElement(child);
  }

}
