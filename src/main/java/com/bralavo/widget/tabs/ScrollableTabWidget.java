package com.bralavo.widget.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralavo.trial.Action;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.ResourceIds;

/**
 * Hosts a horizontally scrolling strip of tabs with left and right arrow images laid over it. Each
 * arrow is shown only while more tabs lie past that edge, and tapping it scrolls by one tab.
 */
public class ScrollableTabWidget extends RelativeLayout implements View.OnClickListener {
	
	private static final int leftArrowLayout = DisplayUtils.getLayoutRes(ResourceIds.Layout.leftArrow);
	private static final int rightArrowLayout = DisplayUtils.getLayoutRes(ResourceIds.Layout.rightArrow);
	private static final int scrollViewLayout = DisplayUtils.getLayoutRes(ResourceIds.Layout.tabScroller);
	
	private static final int tabStripId = DisplayUtils.getIdRes(ResourceIds.Id.tabStrip);
	private static final int stripDrawableId = DisplayUtils.getDrawableId(ResourceIds.DrawableIds.tabStripIndicator);
	
	private final Action tracker = BralaVoSdk.getSettings();
	
	private LayoutInflater inflater;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private HorizontalScrollView scrollView;
	
	private TabStripView tabStrip;
	/**
	 * Index of the first tab whose left edge is inside the viewable area. It is recomputed before
	 * each arrow click and each focus change, because the user may also scroll by touch.
	 */
	private int leftMostTab = 0;
	
	public ScrollableTabWidget(Context context) {
		this(context, null);
	}
	
	public ScrollableTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ScrollableTabWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The arrows and the scroller are inflated unattached and added at the end. The scroller
        // is added first so the arrows are drawn over it.
        leftArrow = (ImageView) inflater.inflate(leftArrowLayout, this, false);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) inflater.inflate(rightArrowLayout, this, false);
        rightArrow.setOnClickListener(this);
        scrollView = (HorizontalScrollView) inflater.inflate(scrollViewLayout, this, false);
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        tabStrip = scrollView.findViewById(tabStripId);
        tabStrip.setTabFocusChangedListener(new TabFocusListener() {
           @Override
           public void onTabFocused(int index) {
              ScrollableTabWidget.this.onTabFocused(index);
           }
        });
        leftArrow.setVisibility( View.INVISIBLE );
        rightArrow.setVisibility( View.INVISIBLE );
        
        addView(scrollView);
        addView(leftArrow);
        addView(rightArrow);
	}
	
	/**
	 * An arrow is shown while content extends past its edge, and hidden only when the scroll edge
	 * meets the strip edge exactly. Visibility is set only when it actually changes.
	 */
	protected void updateArrowVisibility() {
	   int scrollLeft = scrollView.getScrollX();
	   int tabLeft = tabStrip.getLeft();
		int scrollRight = scrollLeft + scrollView.getWidth();
		int tabRight = tabStrip.getRight();
		
		final int rightArrowVisibility = rightArrow.getVisibility();
      if( scrollRight == tabRight && rightArrowVisibility == View.VISIBLE )
         rightArrow.setVisibility( View.INVISIBLE );
      else if( scrollRight < tabRight &&
            rightArrowVisibility != View.VISIBLE )
         rightArrow.setVisibility( View.VISIBLE );
      
      final int leftArrowVisibility = leftArrow.getVisibility();
		if( scrollLeft == tabLeft && leftArrowVisibility == View.VISIBLE )
			leftArrow.setVisibility( View.INVISIBLE );
		else if( scrollLeft > tabLeft &&
				leftArrowVisibility != View.VISIBLE )
			leftArrow.setVisibility( View.VISIBLE );
	}
	
   public View getChildTabViewAt(int i) {
      return tabStrip.getChildTabViewAt( i );
   }
	
	public int getTabCount() {
	   return tabStrip.getTabCount();
	}
	
	public ViewGroup getTabParent() {
		return tabStrip;
	}
	
	public void removeAllTabs() {
	   tabStrip.removeAllViews();
	   tabStrip.currentTab = 0;
	}

    @Override
    public void dispatchDraw(Canvas canvas) {
    	// Runs on every frame, so the arrows follow smooth scrolls and touch flings without a
    	// scroll callback.
    	updateArrowVisibility();
    	
    	tracker.perform();
    	
        super.dispatchDraw(canvas);
    }
    
    public void setCurrentTab(int index) {
    	tabStrip.setCurrentTab(index);    	
    }
    
    public int getCurrentTab() {
    	return tabStrip.getCurrentTab();
    }

	public void focusCurrentTab(int selectedTab) {
		tabStrip.focusCurrentTab(selectedTab);
	}
	
	public void addTab( int layoutId ) {
	   addTab( inflater.inflate(layoutId, tabStrip, false) );
	}
	
	public void addTab( View v ) {
	   tabStrip.addView( v );
	}
	
	public void setTabSelectionListener( OnTabSelectionChangedListener l ) {
	   tabStrip.setTabSelectionListener( l );
	}

	@Override
	public void onClick(View v) {
		// Each guard keeps the index handed to tabScroll in range. The right arrow needs a next
		// tab, and the left arrow needs leftMostTab above zero.
		updateLeftMostVisible();
		
		if( v == rightArrow && leftMostTab+1 < getTabCount() ) {
		   tabScroll( true );
		}
		else if( v == leftArrow && leftMostTab > 0 ) {
		   tabScroll( false );
		}
	}
	
	/**
	 * Keeps the previous value if no tab starts at or right of the viewable left edge.
	 */
	protected void updateLeftMostVisible() {
	   int left = getViewableLeftEdge();
	   for( int i = 0, n = getTabCount(); i < n; ++i ) {
	      if( getChildTabViewAt(i).getLeft() >= left ) {
	         leftMostTab = i;
	         break;
	      }
	   }
	}
	
	/**
	 * Content x-coordinate where tabs stop being covered by the left arrow. The arrow's width
	 * counts only while it is visible.
	 */
	private int getViewableLeftEdge() {
	   int left = scrollView.getScrollX();
	   if( leftArrow.getVisibility() == VISIBLE )
	      left += leftArrow.getWidth();
	   return left;
	}
	
	private int getViewableRightEdge() {
	   int right = scrollView.getScrollX() + scrollView.getWidth();
      if( rightArrow.getVisibility() == VISIBLE )
         right -= rightArrow.getWidth();
      return right;
	}
	
	/**
	 * Scrolls at most one tab per focus change. It goes left when the focused tab starts before
	 * leftMostTab or is the first tab. It goes right when the focused tab ends past the last fully
	 * visible tab or is the last tab.
	 */
	void onTabFocused( int index ) {
	   updateLeftMostVisible();
	   
	   if( index < leftMostTab || index == 0 )
	      tabScroll( false );
	   else {
	      int rightEdge = getViewableRightEdge();
	      int rightMostVisible = leftMostTab;
	      // A tab counts as visible only if its right edge is strictly left of the viewable right
	      // edge.
	      for( int i = leftMostTab + 1, n = getTabCount(); i < n; ++i ) {
	         View child = getChildTabViewAt( i );
	         if( child.getLeft() + child.getWidth() < rightEdge )
	            rightMostVisible = i;
	         else
	            break;
	      }
	      if( index > rightMostVisible || index == getTabCount()-1 )
	         tabScroll( true );
	      
	   }
	}
	
	/**
	 * Steps leftMostTab by one before looking up the tab, then scrolls so that tab's left edge
	 * lines up with the viewable left edge.
	 */
	protected void tabScroll( boolean right ) {
      View childView = right?
         getChildTabViewAt( ++leftMostTab ) :
         getChildTabViewAt( --leftMostTab );
      if( childView == null )
         return;
      
      int offset = childView.getLeft()-scrollView.getScrollX();
      // Except for the first tab, the left arrow's width is left uncovered. For example, a tab
      // left of 300, scrollX of 100 and an arrow width of 40 give an offset of 160. The tab then
      // sits 40 px in, just clear of the arrow.
      if( leftMostTab > 0 )
         offset -= leftArrow.getWidth();
      scrollView.smoothScrollBy( offset, 0 );
	}
	
	public static interface OnTabSelectionChangedListener {
	   
	   void onTabSelectionChanged(int tabIndex, boolean clicked);
	   
	}
	
	interface TabFocusListener {
	   
	   void onTabFocused(int tabIndex);
	   
	}
    
    /**
     * A view to manage tabs on a {@link ScrollableTabWidget} such that
     * the children view can be located collinearly, and the current tab
     * can draw a strip under it.
     */
    public static class TabStripView extends LinearLayout implements OnFocusChangeListener {
       
       private int currentTab = 0;
       private Drawable leftStripDrawable;
       private Drawable rightStripDrawable;
       private boolean stripEnabled = true;
       private boolean boundsDirty;
       private Drawable dividerDrawable;
       private OnTabSelectionChangedListener selectionListener;
       private TabFocusListener focusListener;
       private final Rect tabRect = new Rect();
      
       /**
        * Creates a new instance of this class for the given context.
        *
        * @param context Context that this view will be running in.
        */
       public TabStripView(Context context) {
           this(context, null);
       }
    
       /**
        * Creates a new instance of this class for the given context
        *   and attributes.
        *
        * @param context Context that this view will be running in.
        * @param attrs The attributes of the XML tag that is inflating the view.
        */
       public TabStripView(Context context, AttributeSet attrs) {
           this(context, attrs, android.R.attr.tabWidgetStyle);
       }
    
       /**
        * Creates a new instance of this class for the given context,
        *  attributes, and default style.
        *
        * @param context Context that this view will be running in.
        * @param attrs The attributes of the XML tag that is inflating the view.
        * @param defStyle The default style; currently not applied.
        */
       public TabStripView(Context context, AttributeSet attrs, int defStyle) {
           super(context, attrs);
           
           stripEnabled = true;
           dividerDrawable = null;
           
           // Loaded twice so the left and right pieces each keep their own bounds.
           leftStripDrawable = context.getResources().getDrawable(stripDrawableId);
           rightStripDrawable = context.getResources().getDrawable(stripDrawableId);
           
           initFocusable();
       }
       
       /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       
       // The strip bounds depend on the strip size, so they are recomputed at the next draw.
       boundsDirty = true;
       
       super.onSizeChanged(w, h, oldw, oldh);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#getChildDrawingOrder(int, int)
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
       // draw last selected, and others before it
       return i == childCount-1 ? currentTab :
                i >= currentTab ?
                      i+1 :
                      i;
    }

    private void initFocusable() {
           setFocusable(true);
           setOnFocusChangeListener(this);
       }
    
    public View getChildTabViewAt(int i) {
       // With a divider, dividers sit between tabs, so tab i is child 2i. For example, tab 2 is
       // child 4. The divider must be set before any tab is added, or this mapping no longer
       // matches the children.
       if( dividerDrawable != null ) i *= 2;
       return getChildAt( i );
    }
    
    public int getTabCount() {
       int n = getChildCount();
       // With n children, tabs and dividers alternate, giving (n+1)/2 tabs. For example, 5
       // children hold 3 tabs.
       if( dividerDrawable != null ) n = (n+1)/2;
       return n;
    }
    
    public void setDividerDrawable(Drawable drawable) {
       dividerDrawable = drawable;
       
       requestLayout();
       invalidate();
    }
    
    public void setDividerDrawable(int resourceId) {
       dividerDrawable = getContext().getResources().getDrawable( resourceId );
       
       requestLayout();
       invalidate();
    }
    
    public void setLeftStripDrawable(Drawable drawable) {
       leftStripDrawable = drawable;
       
       requestLayout();
       invalidate();
    }
    
    public void setLeftStripDrawable(int resourceId) {
       leftStripDrawable = getContext().getResources().getDrawable( resourceId );
       
       requestLayout();
       invalidate();
    }
    
    public void setRightStripDrawable(Drawable drawable) {
       rightStripDrawable = drawable;
       
       requestLayout();
       invalidate();
    }
    
    public void setRightStripDrawable(int resourceId) {
       rightStripDrawable = getContext().getResources().getDrawable(resourceId);
       
       requestLayout();
       invalidate();
    }
    
    public void setStripEnabled(boolean enabled) {
       this.stripEnabled = enabled;
       invalidate();
    }
    
    public boolean isStripEnabled() {
       return stripEnabled;
    }
    
    @Override
    public void childDrawableStateChanged(View child) {
       // redraw the strip when the current tab's state changes
       if( getTabCount() > 0 && child == getChildTabViewAt(currentTab) )
          invalidate();
       super.childDrawableStateChanged(child);
    }
    
    @Override 
       public void dispatchDraw(Canvas canvas) {
           // The strip is drawn after the children, so it lies over them along the bottom edge.
           super.dispatchDraw(canvas);
           
           if( getTabCount() == 0 )
              return;

           if( !stripEnabled )
              return;
           
           
       final View currentView = getChildTabViewAt(currentTab);
       final Drawable leftStrip = this.leftStripDrawable, rightStrip = this.rightStripDrawable;
       
       // The strip takes on the current tab's drawable state, such as pressed or focused.
       // childDrawableStateChanged invalidates so that the change is redrawn.
       leftStrip.setState(currentView.getDrawableState());
       rightStrip.setState(currentView.getDrawableState());
       
       if (boundsDirty) {
          int left = tabRect.left = currentView.getLeft();
          int right = tabRect.right = currentView.getRight();
          int bottom = getHeight();
          
          // The strip covers the full width except under the current tab. For example, with a
          // width of 600, a tab spanning 200 to 300 and an intrinsic width of 10, the left piece
          // spans 0 to 200 and the right piece spans 300 to 600.
          leftStrip.setBounds(
                Math.min(0, left-leftStrip.getIntrinsicWidth()),
                bottom-leftStrip.getIntrinsicHeight(),
                left,
                bottom
          );
          rightStrip.setBounds(
                right,
                bottom-rightStrip.getIntrinsicHeight(),
                Math.max(getWidth(), right+rightStrip.getIntrinsicWidth()),
                bottom
          );
          
          boundsDirty = false;
       }
    
       leftStrip.draw(canvas);
       rightStrip.draw(canvas);
    }
    
    public void setCurrentTab(int index) {
       // Out-of-range indices are ignored. Listeners are not notified here; only the focus and
       // click paths call notifyTabSelected.
       if (index < 0 || index >= getTabCount())
          return;
       
       getChildTabViewAt(currentTab).setSelected(false);
       currentTab = index;
       getChildTabViewAt(currentTab).setSelected(true);
       
       boundsDirty = true;
    }
    
    public int getCurrentTab() {
       return currentTab;
    }

    public void focusCurrentTab(int index) {
       
       final int oldTab = currentTab;
       setCurrentTab(index);
       
       // Focus is requested only when the tab changed. The resulting focus change notifies the
       // listeners.
       if (oldTab != index)
          getChildTabViewAt(index).requestFocus();
    }
    
    @SuppressWarnings("deprecation")
       @Override
       public void setEnabled(boolean enabled) {
           super.setEnabled(enabled);
           // Only tabs are enabled or disabled, never dividers.
           for (int i = 0, n = getTabCount(); i < n; ++i)
              getChildTabViewAt(i).setEnabled(enabled);
       }
    
    /* (non-Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View)
     */
    @Override
    public void addView(View child) {
       
       // Tabs added without params get width 0 and weight 1, so all tabs share the strip width
       // equally.
       if( child.getLayoutParams() == null ) {
          LayoutParams layoutParams = new LayoutParams(
                0,
                LayoutParams.FILL_PARENT,
                1.0f
                );
          layoutParams.setMargins(0, 0, 0, 0);
          child.setLayoutParams( layoutParams );
       }
       
       child.setFocusable( true );
       child.setClickable( true );
       
       // A divider goes before every tab except the first, so dividers only ever sit between tabs.
       if( dividerDrawable != null && getTabCount() > 0 ) {
          ImageView dividerView = new ImageView(getContext());
          LayoutParams layoutParams = new LayoutParams(
                dividerDrawable.getIntrinsicWidth(),
                LayoutParams.FILL_PARENT
                );
          layoutParams.setMargins(0, 0, 0, 0);
          dividerView.setLayoutParams( layoutParams );
          dividerView.setBackgroundDrawable( dividerDrawable );
          super.addView(dividerView);
       }
       
       super.addView(child);
       
       // The index is fixed when the tab is added. The count already includes this tab, so the new
       // tab gets count minus one.
       TabClickListener clickListener = new TabClickListener(getTabCount()-1);
       child.setOnClickListener(clickListener);
       child.setOnFocusChangeListener( this );
    }
    
    void setTabSelectionListener( OnTabSelectionChangedListener l ) {
       selectionListener = l;
    }
    
    OnTabSelectionChangedListener getTabSelectionListener() {
       return selectionListener;
    }
    
    void setTabFocusChangedListener( TabFocusListener l ) {
       focusListener = l;
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
       // When the strip itself gains focus, focus is passed on to the current tab. That tab's own
       // focus event then runs the branch below.
       if( view == this && hasFocus && getTabCount() > 0 ) {
          getChildTabViewAt(currentTab).requestFocus();
          return;
       }
       else if( hasFocus ) {
          for( int i = 0, n = getTabCount(); i < n; ++i ) {
             if( getChildTabViewAt(i) == view ) {
                setCurrentTab( i );
                // mark tab focused, not be clicked
                notifyTabSelected(i, false);
                return;
             }
          }
       }
    }
    
    private void notifyTabSelected( int tabIndex, boolean click ) {
       // The focus listener runs first, so the widget scrolls before the selection listener is
       // called.
       if( focusListener != null ) focusListener.onTabFocused( tabIndex );
       if( selectionListener != null )
          selectionListener.onTabSelectionChanged( tabIndex, click );
    }
    
    class TabClickListener implements View.OnClickListener {
       
       private final int tabIndex;
       
       private TabClickListener( int tabIndex ) {
          this.tabIndex = tabIndex;
       }
       
       /**
        * A click only notifies listeners with clicked set to true. It does not change the current
        * tab.
        */
       public void onClick(View view) {
          notifyTabSelected( tabIndex, true );
       }
    }
    
    }

}
