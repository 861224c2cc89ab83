package com.dalretec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A <code>JComponent</code> that will display a disk layout graphically
 * as a set of color-coded, labeled rectangles.  Selected partitions
 * appear with different visual properties on screen.
 */
class DiskLayoutComponent extends JComponent implements MouseListener {
  /**
   * Holds DiskSection objects in the order they are painted left to right; getSectionForPoint also
   * searches in this order.
   */
  private Vector sections = new Vector();

  //These are the colors used to paint each of the diskSections

  public static Color COLOR_UNALLOCATED = Color.gray;
  public static Color COLOR_UNFORMATTED = Color.white;
  public static Color COLOR_FAT16       = new Color(195, 222, 179);
  public static Color COLOR_FAT32       = new Color(107, 187, 90);
  public static Color COLOR_NTFS        = new Color(97, 108, 249);
  public static Color COLOR_ERROR       = Color.yellow;
  public static Color COLOR_EXT2        = new Color(210, 125, 122);
  public static Color COLOR_EXT3        = new Color(200, 125, 200);
  public static Color COLOR_LINUX_SWAP  = new Color(226, 201, 174);
  public static Color COLOR_UNKNOWN     = Color.red;
  public static Color COLOR_EXTENDED    = new Color(165, 226, 216);

  //Pixel width between disk sections
  private int hspacing = 3;

  //Pixel height balance

  private int vspacing = 2;

  //Used for dragging partitions
  private boolean dragging = false;
  /**
   * Section under the pointer at the last press, or null if the press missed every section.
   */
  private Object pressedSection;

  private DiskModel currentDisk;

  /**
   * Do-nothing constructor sets up currentDisk reference to given disk
   */
  public DiskLayoutComponent(DiskModel disk){
    currentDisk = disk;

    // The component receives its own mouse events.
    addMouseListener(this);
  }

  /**
   * The disk whose geometry sizes the sections
   */
  public void setCurrentDisk(DiskModel disk){
    currentDisk = disk;
  }

  /**
   * Reacts to mouse click events
   * @param me info about the click
   */
  public void mouseClicked(MouseEvent me) {  }

  /**
   * Reacts to mouse entered events
   * @param me info about the entry
   */
  public void mouseEntered(MouseEvent me) {  }

  /**
   * Reacts to mouse exit events
   * @param me info about the exit
   */
  public void mouseExited(MouseEvent me) {  }

  /**
   * Reacts to mouse press events
   * @param me info about the press
   */
  public void mousePressed(MouseEvent me) {
    // Remembered so that mouseReleased can tell a click from a press that was released over
    // another section.
    pressedSection = this.getSectionForPoint(me.getPoint());
  }

  /**
   * Reacts to mouse release events
   * @param me info about the release
   */
  public void mouseReleased(MouseEvent me) {
    //Check to see if we HAVEN'T  been dragging since the last "pressed" event

    if (pressedSection != null && pressedSection.equals(this.getSectionForPoint(me.getPoint()))) {
      // Selection happens only when press and release land on the same section.
      this.selectDiskSection(me.getPoint());
    }

    // Cleared so that a release with no new press selects nothing.
    pressedSection = null;
    dragging = false;
  }

  /**
   * Clears the list of disk sections
   */
  public void clearSections(){
    sections.clear();
  }

  /**
   * Adds a new disk section
   */
  public void addSection(DiskSection ds){
    sections.add(ds);
  }

  /**
   * Update the pixel width of each section.
   * This has to be called before a repaint() or else sections will appear
   * non-proportional widths.
   * Returns the number of disk sections locked to the minimum pixel width.
   */
  public int calculateSectionWidths(){
    // Geometry is rebuilt from the engine on every call.
    DiskGeometry dg = currentDisk.getGeometry();

    // Sections narrower than this are held at this width so their label box stays clickable.
    int MIN_WIDTH = 20;
    int locked_count = 0;
    int width;

    boolean[] locked = new boolean[sections.size()];
    boolean repeatWidthPass = true;

    //Set all sections to not-locked
    for (int i = 0; i < sections.size(); i++){

      locked[i] = false;
    }

    // Repeat passes over the unlocked sections until no pass locks another
    // section to the minimum width; locked sections reduce the width left
    // for the others.
    while (repeatWidthPass){

      repeatWidthPass = false;
      for (int c = 0; c < sections.size(); c++){
        if (!locked[c]){ //Check locked array to see if that section is "locked"
                         //  to minwidth and not to be modified
          DiskSection ds = (DiskSection)sections.elementAt(c);
          // Width is the section's length in cylinders times pixels per cylinder of the space left
          // after locked sections and spacing. For example, with a 600 px width, 3 sections, none
          // locked and 100 cylinders, there are 585 px left, or 5.85 px per cylinder. A section of
          // 1008 sectors at 16×63 is one cylinder, giving 5 px, so it is locked at 20.
          width = (int)(
                   (float)ds.getLength()
                   / (float)(dg.heads * dg.sectors)
                   * ((float)(
                        getWidth()
                        -(MIN_WIDTH * locked_count)
                        -(hspacing * (sections.size() + 2))
                       )
                       /(float)dg.cylinders
                     )
                 );
          // Locking a section takes space from the rest, so another pass recomputes every unlocked
          // width against the smaller remainder.
          if (width < MIN_WIDTH){
            width = MIN_WIDTH;
            locked[c] = true; //length of this section cannot be reduced any more
            repeatWidthPass = true;
            locked_count++;
          }

          ds.setPixelWidth(width);
        }
      }
    }
    // Count of sections forced to MIN_WIDTH.
    return locked_count;
  }

  private void selectDiskSection(Point p) {
    DiskSection currentDiskSection = this.getSectionForPoint(p);

    // Selection is exclusive; clicking the section that is already selected does nothing,
    // including no repaint.
    if ((currentDiskSection != null) && (!currentDiskSection.isSelected())){
      deSelectAllSections();
      currentDiskSection.setSelected(true);
      this.repaint();
    }
  }

  private void deSelectAllSections(){
    for (int i = 0; i < sections.size(); i++){
      ((DiskSection)sections.elementAt(i)).setSelected(false);
    }
  }

  /**
   * Returns the first section whose bounding box holds the point. Boxes are set only by
   * paintSection, so sections must be painted before this is called.
   */
  private DiskSection getSectionForPoint(Point p){
    for (int i = 0; i < sections.size(); i++){
      DiskSection ds = (DiskSection)sections.elementAt(i);
      if (ds.containsPoint(p)){
        return ds;
      }
    }

    //Came up empty
    return null;
  }


  /**
   * Paints the component - iterates through the disk sections and paints
   * each now.
   * calls: paintSection
   * referenced by: Swing
   * @param g Pass to paintSection() to do the actual painting
   */
  public void paint(Graphics g){
    // Sections are drawn in this component's own coordinates, the same ones its mouse events use.
    int container_x_off = 0;
    int container_width = (int)this.getSize().getWidth();

    //Horizontal spacing before the first diskSection edge
    int edge_x_off = container_x_off + hspacing;

    //Update section widths
    this.calculateSectionWidths();

    ///Iterate on each reported disk section and paint each one
    for(int i = 0; i < sections.size(); i++){
      // Widths were just recomputed above, so getPixelWidth reflects the current component size.
      DiskSection ds = (DiskSection)sections.elementAt(i);

      int next_x_off;

      next_x_off = edge_x_off + ds.getPixelWidth();

      //The last diskSection occurs at end of disk - ensure it touches
      //  right edge
      if(i == sections.size() - 1){
        // The last section is stretched to the right edge, which absorbs rounding from the
        // truncated integer widths.
        next_x_off = container_width - hspacing;
      }

      paintSection(g, edge_x_off, next_x_off, ds);

      //Horizontal spacing between diskSection edges
      edge_x_off = next_x_off + hspacing;

    }
  }

  /**
   * Does the heavy duty paintSection rendering
   * refd by: paint()
   * @param g Used for painting
   * @param lbegin Left X coordinate
   * @param right Right X coordinate
   * @param ds DiskSection to paint
   * @return Pixel width of the section painted
   */
  private int paintSection(Graphics g, int lbegin, int right, DiskSection ds){
    //Get disk section coords
    int y = 0;
    int height = (int)this.getSize().getHeight();

    int MARGIN_WIDTH = 4;

    //Get graphics2D instance
    Graphics2D g2d = (Graphics2D)g;
    Stroke s;
    Rectangle rOuter, rInner;

    // Outer box leaves vspacing pixels free at the bottom.
    rOuter = new Rectangle(lbegin, y, right - lbegin, height - vspacing);
    // Inner box is inset by MARGIN_WIDTH on every side of the outer box, and also leaves vspacing
    // at the bottom.
    rInner = new Rectangle(lbegin + MARGIN_WIDTH, y + MARGIN_WIDTH, (right -
                          lbegin) - (2 * MARGIN_WIDTH), height - (2 * MARGIN_WIDTH)
                          - vspacing);

    //Paint a black rectangle (partition border) and then an inset filled rectangle
    g.setColor(Color.black);
    g.drawRect((int)rOuter.getX(), (int)rOuter.getY(), (int)rOuter.getWidth(), (int)rOuter.getHeight());

    //Set color of rectangle inset
    g.setColor(getSectionColor(ds));

    //Draw "selected" partitions with a wider line than unselecteds
    if (ds.isSelected()){
      //Selected - use a fillRect with halo
      g.fillRect((int)rInner.getX(), (int)rInner.getY(), (int)rInner.getWidth(),
                 (int)rInner.getHeight());
      // The current stroke is saved so that the 3-pixel stroke affects only the selection halo.
      s = g2d.getStroke();
      g2d.setStroke(new BasicStroke(3F));
      g.setColor(Color.black);
      g.drawRect((int)rInner.getX(), (int)rInner.getY(), (int)rInner.getWidth(),
                 (int)rInner.getHeight());
      g2d.setStroke(s);
    } else {
      //Not-selected - use a "3D" look
      g.fill3DRect((int)rInner.getX(), (int)rInner.getY(), (int)rInner.getWidth(),
                 (int)rInner.getHeight(), true);
    }

    //Set diskSection bounding box (so we can reference later for mouse pointer position, etc)
    ds.setBbox(rOuter);

    //Add text displaying some information
    g.setColor(Color.black);
    FontMetrics font = g.getFontMetrics();
    String s1 = "Free Space";
    // A null entry means free space, which keeps the default label.
    if(ds.entry != null){
      s1 = "Entry #: " + ds.entry.entry + ", " + "Type: " + ds.entry.Type();
    }
    int s1wid = font.stringWidth(s1);
    int sheight = font.getHeight();


    //Paint text only if enough horizontal space

    if(s1wid + 10 < rInner.getWidth()){
      // Text is centred horizontally; its baseline sits one font height below the top of the inner
      // box.
      g.drawString(s1, (int)rInner.getX() + (((int)rInner.getWidth() - s1wid) / 2), (int)rInner.getY() + sheight);
    }

    return (int)rOuter.getWidth(); //return pixel width drawn
  }

  //Utility function to return the Color to be used to paint a section
  private Color getSectionColor(DiskSection ds){
    //Check for free space
    if(ds.entry == null){ //Free space
      return COLOR_UNALLOCATED;
    } else {
      // The type is matched by exact string, so case matters: "0x0b" would fall through to
      // COLOR_UNKNOWN.
      String entryType = ds.entry.getValue(EntryModel.KEY_TYPE);
      if(entryType.compareTo("0x06") == 0 || entryType.compareTo("0x16") == 0){
         // FAT16
        return COLOR_FAT16;
      } else if(entryType.compareTo("0x0B") == 0 || entryType.compareTo("0x1B") == 0){
        // Fat32
        return COLOR_FAT32;
      } else if(entryType.compareTo("0x83") == 0){
        //Ext3
        return COLOR_EXT3;
      } else if(entryType.compareTo("0x82") == 0){
        //Linux swap
        return COLOR_LINUX_SWAP;
      } else if(entryType.compareTo("0x07") == 0 ||
                entryType.compareTo("0x17") == 0){

        //NTFS
        return COLOR_NTFS;
      } else if(entryType.compareTo("0x05") == 0 ||
                entryType.compareTo("0x0F") == 0){
        //extended
        return COLOR_EXTENDED;
      } else {
        //Unknown
        return COLOR_UNKNOWN;
      }
    }
  }

}
