package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * ItemList handles item arrangement, selection, scrolling, and rendering for lists.
 * 
 * Supports scroll bars, keyboard/touch navigation, and dynamic item management.
 * Has special handling for MenuItem popups.
 */
public final class ItemList extends ItemContainer {


  /**
   * Sum of added item heights. The scroll bar is drawn only when this exceeds the list height.
   * reset() zeroes it without removing items.
   */
  private int contentHeight = 0;

  private ScrollBar scrollBar;

  private  int scrollDelta = 0;


  /**
   * Constructor with bounds specification
   * @param bounds the bounding rectangle for the list
   */

  public ItemList(Rect bounds) {

    this.bounds = bounds;
 
    this.scrollBar = new ScrollBar();
    // The scroll bar runs down the right edge, 2 pixels in. With x 0, width 240 and scrollBarWidth
    // 6 it sits at x 232.
    this.scrollBar.bounds = new Rect( 
      bounds.x + bounds.width - ScreenInfo.scrollBarWidth - 2,
      bounds.y,
      ScreenInfo.scrollBarWidth,
      bounds.height);


    this.reset();
  }

  /**
   * Resets the list selection and content height
   */
  public final void reset() {

    this.selectedIndex = 0;
    this.contentHeight = 0;
  }


	/** Paints the list and all its items */

	public final void paint(Graphics g) {

      /** clip to the list bounds */
      g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);


      g.setColor(0xff, 0, 0);

      if(this.items.size() > 0){
        
    	for( int i=0; i< items.size(); i++){


          Widget item = (Widget)items.elementAt(i);

          // Only items overlapping the list are painted. The others still move when the list
          // scrolls.
          if(this.intersects(item)){

        	  item.paint(g);
        	  
          }
        }
      }

      /** unset clip */
      g.setClip(0, 0, ScreenInfo.screenWidth, AppContext.getInstance().getHeight());

      // The clip is opened back to the whole screen first, so the list bounds do not cut the
      // scroll bar.
      if(this.contentHeight > this.bounds.height ){

        
        // A failing scroll bar paint is printed and skipped, so the rest of the frame still draws.
        try {
          
          if(scrollBar!=null){  
            scrollBar.paint(g,1,items.size(),this.selectedIndex);

          
          }
        }catch(Exception e){
          e.printStackTrace();
        }
      }
      /** unset clip */
      g.setClip(0, 0, ScreenInfo.screenWidth, AppContext.getInstance().getHeight());
	}

	/**
	 * Handles keyboard navigation within the list
	 * Manages item selection and scrolling
	 */
	public final boolean handleKeyEvent(int keyCode, int gameAction) {

    if(this.items.size() == 0) return false;

    Widget item = (Widget)items.elementAt(this.selectedIndex);

    // The selected item gets the key first. The list moves the selection only if the item declines
    // it.
    if(!item.keyPressed(keyCode, gameAction)){

      switch(keyCode){

      case -2:{

    	// At the last item the key is declined, so the caller can move focus out of the list.
    	if(this.selectedIndex == this.items.size()-1) return false;


        //scroll down
        for(int i=this.selectedIndex; i < this.items.size(); i++){

          item = (Widget)this.items.elementAt(i);


          // The current item is enabled and so is skipped. This picks the next visible item that
          // ends above the list bottom, with no scrolling.
          if(this.fitsAboveBottom(item) && item.visible && !item.enabled){
                

            Widget oldItem = 
              (Widget)this.items.elementAt(this.selectedIndex);

            oldItem.setEnabled(false);
            this.selectedIndex = i;

            Widget selectedItem = 
              (Widget)this.items.elementAt(this.selectedIndex);

            selectedItem.setEnabled(true);

          	return true;
          }
        }

        // Stops at the first item reaching past the bottom, or ends on the last item when all of
        // them fit.
        for(int i=0; i < this.items.size(); i++){

          item = (Widget)this.items.elementAt(i);

          if(!this.fitsAboveBottom(item)){
            break;
          }
        }

        if(this.selectedIndex <= this.items.size()-1){


          if(!this.fitsAboveBottom(item)){

            Widget listItem = null;

            // Scrolling moves the items themselves: every item's y is shifted by scrollDelta, and
            // no view offset is kept.
            this.scrollIntoViewBottom(
              item.getBounds().y,
              item.getBounds().height);


            for (int p=0;p<items.size();p++){

              listItem = (Widget)items.elementAt(p);

              Rect itemBounds = listItem.getBounds();
              itemBounds.y = itemBounds.y - this.scrollDelta;
              listItem.setBounds(itemBounds);
            }

            if(item.visible && !item.enabled){

              Widget oldItem = 
                (Widget)this.items.elementAt(this.selectedIndex);

              oldItem.setEnabled(false);

              this.selectedIndex = this.items.indexOf(item);

              item.setEnabled(true);
            }
          }
        }

      }
      // Returns true even when the selection did not move.
      return true;

      case -1:{

    	// At the first item the key is declined.
    	if(this.selectedIndex == 0) return false;

        //scroll up
        for(int i=this.selectedIndex; i >= 0; i--){

          item = (Widget)this.items.elementAt(i);

          // Mirrors the downward case, looking for a visible item whose top is inside the list.
          if(this.fitsBelowTop(item) && item.visible && !item.enabled){
                

            Widget oldItem = 
              (Widget)this.items.elementAt(this.selectedIndex);

            oldItem.setEnabled(false);
            this.selectedIndex = i;

            Widget selectedItem = 
              (Widget)this.items.elementAt(this.selectedIndex);

            selectedItem.setEnabled(true);

          	return true;
          }
        }

        for(int i=this.items.size()-1; i >= 0; i--){

          item = (Widget)this.items.elementAt(i);

          if(!this.fitsBelowTop(item)){
            break;
          }
        }

        if(this.selectedIndex >= 0){

          if(!this.fitsBelowTop(item)){

            Widget listItem = null;

            // Brings that item's top to the list top by shifting every item down.
            this.scrollIntoViewTop(item.getBounds().y);

            for (int p=0;p<items.size();p++){

              listItem = (Widget)items.elementAt(p);

              Rect itemBounds = listItem.getBounds();
              itemBounds.y = itemBounds.y + this.scrollDelta;

              listItem.setBounds(itemBounds);
            }


            if(this.fitsBelowTop(item) && item.visible && !item.enabled){

              Widget oldItem = (Widget)this.items.elementAt(this.selectedIndex);

              oldItem.setEnabled(false);

              this.selectedIndex = this.items.indexOf(item);

              item.setEnabled(true);
            }
          }
        }
      }
      return true;

      default :  {

      }
        return false;

      }
    }
    return true;
  }


	/** Checks if item fits above bottom of visible area */
	private boolean fitsAboveBottom(Widget item){

    	Rect bounds = item.getBounds();
    
    	int bottomY = bounds.y + bounds.height;
    
    	if(bottomY > this.bounds.y + this.bounds.height) return false;

    	return true;
	}


	/** Checks if item fits below top of visible area */
	private boolean fitsBelowTop(Widget item){
    
    	Rect bounds = item.getBounds();
    
    	int topY = bounds.y;
    
    	if(topY < this.bounds.y) return false;

    	return true;
 	 }

	/** Computes the offset that brings an item into view at the bottom */
	 private void scrollIntoViewBottom(int y, int height){

	    	// For an item shorter than the list, its bottom lands 2 pixels above the list bottom.
	    	// With bounds y 20 and height 200, an item at y 210 with height 30 gives 22 and moves
	    	// to 188. For a taller item the delta works out to y minus bounds.y, so its top meets
	    	// the list top.
	    	int excessY = this.bounds.height - y;

	        this.scrollDelta = 0;

	    	if(height < this.bounds.height)
	    		this.scrollDelta = y + height - 
	    			(this.bounds.y + this.bounds.height) + 2;
	    	else
	            this.scrollDelta = 
                    this.bounds.height - this.bounds.y -  excessY;
	 }

	 /** Computes the offset that brings an item into view at the top */
	 private void scrollIntoViewTop(int y){

	        this.scrollDelta = 0;

	        // With bounds.y 20 and an item at -40 this gives 60.
	        this.scrollDelta = this.bounds.y - y;
	    
	 }

 /**
   * Handles pointer/touch events within the list
   * @param x the x coordinate of the pointer event
   * @param y the y coordinate of the pointer event
   * @return true if the event was handled
   */
  public final boolean handlePointer(int x, int y){
	  boolean handled=false;	
	 if(  isInsideBounds(x,y)){
		 
		 // Taps in the scroll bar strip act as the down key on its lower half and the up key on
		 // its upper half. The tap then still goes on to the items.
		 if(x>scrollBar.bounds.x&&x<scrollBar.bounds.x +scrollBar.bounds.width){
			 // lower half of the scroll bar
			 if(y>scrollBar.bounds.y+scrollBar.bounds.height/2){
				 								
				 this.handleKeyEvent(-2, 0);
			 } else{
				 // upper half of the scroll bar
				 this.handleKeyEvent(-1, 0);
			 }
						 
		 }
		 if(!isInsideArea(x, y)) return false;
		 
		 if(items.size()<=0) {
			 return false;
		 }
		 
		  // Everything is disabled first. Afterwards only the hit item or the old selection is
		  // enabled again.
		  for(int i=0; i< items.size(); i++){

		      Widget item = (Widget)items.elementAt(i);
		      item.setEnabled(false);
		  }
		  AppContext.getInstance().repaint();
		 	 
		  Widget item = (Widget)this.items.elementAt(this.selectedIndex);
		  
		  if(item instanceof MenuItem){
			  
			 MenuItem menuItem = (MenuItem)item;
		
			 // While the selected MenuItem's popup is open, the tap goes only to that item. A tap
			 // the item does not handle closes the popup.
			 if(menuItem.popupOpen) {
				
				 menuItem.setEnabled(true);
				 
				 handled=menuItem.pointerPressed(x, y);
				 
				 if(!handled){
					 
					 menuItem.popupOpen=false;
				 }
			 }else {
				
				 // The first visible item that takes the tap becomes selected.
				 for(int i=0; i< items.size(); i++){

				      item = (Widget)items.elementAt(i);
				     
				      if(item.visible &&  item.pointerPressed(x,y)){
				    	  this.selectedIndex = i;
				          item.setEnabled(true);
				          AppContext.getInstance().repaint();
			    	      return true;
				      }
				  }
			 }
			 
		  }else {
		  	
		  	for(int i=0; i< items.size(); i++){
	
		      item = (Widget)items.elementAt(i);
		     
		      if(item.visible &&  item.pointerPressed(x,y)){
		    	
		    	  this.selectedIndex = i;
		         
		          item.setEnabled(true);
		         AppContext.getInstance().repaint();
	    	  
		    	  return true;
		      }
		  	
		  }
		  	AppContext.getInstance().repaint();
	    }
		  	
	    // Re-enables the selected item that the loop above disabled, when no item claimed the tap.
	    selectIndex(selectedIndex);
		  
		 AppContext.getInstance().repaint();
		  	
	 }
    // True only when an open popup handled the tap. Scroll bar taps still give false.
    return handled;
  }
  /**
   * Checks if a point is inside a coordinate range
   * @param x the x coordinate to check
   * @param y the y coordinate to check
   * @return true if the point is in range
   */
  private boolean isInsideArea(int x, int y) {
	     
	    if(x < this.bounds.x) return false;
	    if(y < this.bounds.y) return false;
	
	    
	    if( x > this.bounds.x + this.bounds.width) return false;
	    if(y > this.bounds.y + this.bounds.height) return false;
	
	    return true;
	 }
	  private boolean isInsideBounds(int x, int y) {
	     
	    if(x < this.bounds.x) return false;
	    if(y < this.bounds.y) return false;
	
	    
	    if( x > this.bounds.x + this.bounds.width) return false;
	    if(y > this.bounds.y + this.bounds.height) return false;
	
	    return true;
	 }

  /**
   * Adds an item to the list
   * @param item the Item to add
   */
  public final void addItem(Widget item){

    // The item is placed before it is added, because placeItem stacks it under the current last
    // element.
    this.placeItem(item);
    this.items.addElement(item);

    this.contentHeight += item.getBounds().height;
  }

	/** Places an item at the correct position in the list */
	private void placeItem(Widget item){

    // Here the first item starts at bounds.y, while onShown puts it at bounds.y + 2.
    if(this.items.size() == 0){

      Rect itemBounds = item.getBounds();
      itemBounds.y = this.bounds.y;

      item.setBounds(itemBounds);
    }
    else {

      Widget previousItem = 
        (Widget)items.elementAt(this.items.size()-1);

      Rect previousBounds = previousItem.getBounds();

      // Stacks against the last item's current position, which may be scrolled, with no gap.
      int y = previousBounds.y + previousBounds.height;

      Rect itemBounds = item.getBounds();

      itemBounds.y = y;

      item.setBounds(itemBounds);
    }
  }

  /**
   * Sets new bounds for the list
   * @param bounds the new bounding rectangle
   */
  public final void setBounds(Rect bounds){

    this.bounds = bounds;

    this.scrollBar.bounds = new Rect(
          this.bounds.x + this.bounds.width - ScreenInfo.scrollBarWidth - 2,
          this.bounds.y,
          ScreenInfo.scrollBarWidth,
          this.bounds.height);


    // Restacking from the top also drops any scroll offset.
    this.onShown();
  }


   /**
    * Sets new bounds from raw coordinates
    * @param x the x coordinate
    * @param y the y coordinate
    * @param width the width
    * @param height the height
    */
  public final void setBoundsRect(int x, int y, int width, int height){

    this.bounds = new Rect(x,y,width,height);

    this.scrollBar.bounds = new Rect(
          this.bounds.x + this.bounds.width - ScreenInfo.scrollBarWidth - 2,
          this.bounds.y,
          ScreenInfo.scrollBarWidth,
          this.bounds.height);


    this.onShown();
  }


  /**
   * Handles when the list is shown or displayed
   * Arranges all items vertically
   */
  public final void onShown(){

    // Restacks from the top. With bounds.y 40 and item heights of 30, items land at 42, 72 and
    // 102. x is aligned to the list, and the selection is left unchanged.
    for(int i=0; i< this.items.size(); i++){

      Widget item = (Widget)items.elementAt(i);

      if(i == 0){

        Rect itemBounds = item.getBounds();

        itemBounds.y = this.bounds.y + 2;
        itemBounds.x = this.bounds.x;
        item.setBounds(itemBounds);
      }
      else {

        Widget previousItem = (Widget)items.elementAt(i-1);

        Rect previousBounds = previousItem.getBounds();

        int y = previousBounds.y + previousBounds.height;

        Rect itemBounds = item.getBounds();

        itemBounds.y = y;
        itemBounds.x = this.bounds.x;

        item.setBounds(itemBounds);
      }
    }
  }
 
}
