/*
 * Lays out text lines, images, spacers and grow strings in a scrollable box and draws them each
 * frame. Two parallel vectors hold the items: content has the item objects and content_data has
 * one int[] per item, with alignment, width, height and style slots. Each add method measures its
 * item, writes the size into the item's array and grows content_width and content_height. paint
 * first moves the scroll position according to scrollingStyle, then wraps or bounds it, then draws
 * only the items inside the clipped window, plus a scrollbar when the content is taller than the
 * box. scrollBoxToY and setScrollPosition only set the target or the position, which the next
 * unpaused paint uses.
 */
package com.hg.aporkalypse.game;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.aporkalypse.util.Util;
import com.hg.j2me.lcdui.Graphics;

import java.util.Vector;

public class Smartbox {

	/**
	 * Values for scrollingStyle. In paint, regular adds the speeds once the delays run out, fast
	 * halves the distance to scroll_to_y, and pointer jumps straight to it.
	 */
	public static final int BOX_REGULAR_SCROLL = 0;
	public static final int BOX_FAST_SCROLL = 1;
	public static final int BOX_POINTER_SCROLL = 2;
	
	public static final int BOX_FLAGS_DEFAULT = 0;
	
	public static final int BOX_FLAG_NO_WORD_WRAP = 1<<0;
	public static final int BOX_FLAG_SCROLL_WRAP = 1<<1;
	
	/**
	 * This value includes the NO_WORD_WRAP bit. Any horizontal box therefore also takes the
	 * no-word-wrap paths in addText and in paint's scroll bounding. Testing for HORIZONTAL needs
	 * both bits.
	 */
	public static final int BOX_FLAG_HORIZONTAL = BOX_FLAG_NO_WORD_WRAP | (1<<2);
	
	
	/**
	 * A bit set of BOX_FLAG_* values, always tested as (flags & mask) == mask.
	 */
	int flags;

	/**
	 * Visible box size in pixels. content_width and content_height are the totals accumulated by
	 * the add methods.
	 */
	int width;
	int height;
	int content_width;
	int content_height;
	
	//scrolling values
	int scroll_x;
	/**
	 * Offset of the visible window into the content. paint wraps it or bounds it after each
	 * update.
	 */
	int scroll_y;
	/**
	 * Number of unpaused paint calls to wait before regular scrolling applies the speed. Each such
	 * call decrements the delay by one.
	 */
	int scroll_x_delay;
	int scroll_y_delay;
	/**
	 * Step added per frame in regular scrolling. scroll_x_speed also selects paint's layout: zero
	 * gives the vertical stack, and any other value gives the horizontal row.
	 */
	int scroll_x_speed;
	int scroll_y_speed;
	
	//image used to indicate arrows for scrolling direction
	int scroll_arrows;
	
	//contents
	Vector content;
	/**
	 * Parallel to content: index i describes element i. Wrapped text lines share one array
	 * instance.
	 */
	Vector content_data;
	
	int scrollingStyle;
	/**
	 * Initial capacity and growth increment of both vectors.
	 */
	public static final int SMARTBOX_SIZE = 10;
	public static final int SMARTBOX_GROW = 10;
	
	public static final int CONTENT_LAYOUT_PARALEL = 0;
	public static final int CONTENT_LAYOUT_BLOCK = 1;
	
	public static final int CONTENT_STYLE_PLAIN = 0;
	public static final int CONTENT_STYLE_OUTLINE = 1;
	public static final int CONTENT_STYLE_SHADOW = 2;
	public static final int CONTENT_STYLE_RELIEF = 3;
	public static final int CONTENT_STYLE_INSET = 4;
	



	/**
	 * Wraps the text in a SmartboxGrowString sized to the box width and stores that same instance,
	 * which is also returned. Its totalHeight becomes the item height and is added to
	 * content_height. content_width becomes the full box width. added_data needs at least the
	 * three common slots.
	 */
	public SmartboxGrowString addGrowText(String added, int [] added_data){
			
		SmartboxGrowString con = new SmartboxGrowString(added, added_data,width);
			
		int item_height = con.totalHeight;

		added_data[CONTENT_DATA_WIDTH] = this.content_width ;
		added_data[CONTENT_DATA_HEIGHT] = item_height ;

		this.content.addElement(con);
		this.content_data.addElement(added_data);
		
		content_width = width;
		content_height += item_height;

		return con;
	
		
	}


	/**
	 * Slots 0 to 2 are common to every item. From slot 3 on, the meaning depends on the item kind:
	 * slot 3 is the font for text but the style for images. Each *_PROPS value is the array length
	 * that kind needs.
	 */
	public static final int CONTENT_DATA_ALIGNMENT 				= 0;
	public static final int CONTENT_DATA_WIDTH 					= 1;
	public static final int CONTENT_DATA_HEIGHT 				= 2;
	public static final int CONTENT_DATA_MINIMUM_PROPS 			= 3;
	
	public static final int CONTENT_DATA_TEXT_FONT 				= 3;
	public static final int CONTENT_DATA_TEXT_STYLE 			= 4;
	public static final int CONTENT_DATA_TEXT_COLOR_FG 			= 5;
	public static final int CONTENT_DATA_TEXT_COLOR_BG 			= 6;
	public static final int CONTENT_DATA_TEXT_PROPS 			= 7;
		
	public static final int CONTENT_DATA_IMAGE_STYLE 			= 3;
	public static final int CONTENT_DATA_IMAGE_COLOR_FG 		= 4;
	public static final int CONTENT_DATA_IMAGE_COLOR_BG 		= 5;
	public static final int CONTENT_DATA_IMAGE_PROPS 			= 6;
	
	public static final int CONTENT_DATA_SPACER_PROPS 			= 3;
	
	public static final int CONTENT_DATA_IMAGETEXTPAIR_FONT 		= 3;
	public static final int CONTENT_DATA_IMAGETEXTPAIR_STYLE 		= 4;
	public static final int CONTENT_DATA_IMAGETEXTPAIR_COLOR_FG 	= 5;
	public static final int CONTENT_DATA_IMAGETEXTPAIR_COLOR_BG 	= 6;
	public static final int CONTENT_DATA_IMAGETEXTPAIR_LAYOUT 		= 7;
	public static final int CONTENT_DATA_IMAGETEXTPAIR_SPACER 		= 8;
	public static final int CONTENT_DATA_IMAGETEXTPAIR_PROPS 		= 9;
	

	/**
	 * Without word wrap, the text is one element with its measured width. Horizontal boxes place
	 * items side by side, so widths add and the height is the maximum; other boxes stack them.
	 * With word wrap, each broken line becomes its own element with the box width and the font
	 * height. Three lines of a 10-pixel font add 30 to content_height.
	 */
	public void addText(String added, int[] added_data) {

		int line_height = Gfx.getFontHeight(added_data[CONTENT_DATA_TEXT_FONT]);
		int line_width;

		if ((this.flags & BOX_FLAG_NO_WORD_WRAP) == BOX_FLAG_NO_WORD_WRAP) {
			// The width is measured on the text as given, while the stored copy has special
			// characters removed.
			line_width = Gfx.getFont(added_data[CONTENT_DATA_TEXT_FONT]).stringWidth(added);

			added_data[CONTENT_DATA_WIDTH] = line_width ;
			added_data[CONTENT_DATA_HEIGHT] = line_height ;
			
			//the string is stored without special characters
			String cleaned = Language.removeSpecialChars(added);
			this.content.addElement(cleaned);
			this.content_data.addElement(added_data);
			
			if((this.flags&BOX_FLAG_HORIZONTAL) == BOX_FLAG_HORIZONTAL){
				this.content_width += line_width;
				this.content_height = Math.max(this.content_height,line_height);
			}else{
				this.content_width = Math.max(this.content_width, line_width);
				this.content_height += line_height;
			}
			
		} else {

			int arrow_width = Gfx.getImageWidth(this.scroll_arrows);
			// Lines are broken to the box width minus the full width of the arrow image.
			String[] strings = Language.breakLines(added, Gfx.getFont(added_data[CONTENT_DATA_TEXT_FONT]), this.width-arrow_width);
			line_width = this.width ;

			added_data[CONTENT_DATA_WIDTH] = line_width;
			added_data[CONTENT_DATA_HEIGHT] = line_height;
				
			for (int i = 0; i < strings.length; i++) {

				this.content.addElement(strings[i]);
				// Every line gets the same added_data array, so a later change to it affects all
				// of these lines.
				this.content_data.addElement(added_data);
				this.content_height += line_height;
			}

			this.content_width = Math.max(this.content_width, line_width);
		}

	}
	
	/**
	 * A spacer has the byte's value as its height and a width of 1. paint draws nothing for it but
	 * still advances by its height.
	 */
	public void addSpacer(Byte added, int[]added_data){
		int line_height = added.byteValue();
		int line_width = 1;

		added_data[CONTENT_DATA_WIDTH] = line_width;
		added_data[CONTENT_DATA_HEIGHT] = line_height;

		this.content.addElement(new Byte(added.byteValue()));
		this.content_data.addElement(added_data);

		this.content_width = Math.max(this.content_width, line_width);
		this.content_height += line_height;
	}
	
	/**
	 * Private no-argument constructor. It leaves both vectors null.
	 */
	private Smartbox(){
		
	}

	/**
	 * img*65536+frm packs both numbers into one Integer, and paint unpacks them with /65536 and
	 * &0xFFFF. For img 3 and frm 2 that gives 196610, which unpacks to 3 and 2. The frame must fit
	 * in 16 bits for this to round-trip.
	 */
	public void addImage(int img,int frm,int[]added_data) {
		int line_height = Gfx.getImageHeight(img);
		int line_width =Gfx.getImageWidth(img);
		
		//image id and frame are packed into one value
		Integer intObj = new Integer(img*65536+frm);
		
		added_data[CONTENT_DATA_WIDTH] = line_width;
		added_data[CONTENT_DATA_HEIGHT] = line_height;

		this.content.addElement(intObj);
		this.content_data.addElement(added_data);

		this.content_width = Math.max(this.content_width, line_width);
		this.content_height += line_height;
	}

	/**
	 * Starts in regular scrolling with scroll_to_y at 0. Delays and speeds stay 0, so nothing
	 * moves until they are set.
	 */
	public Smartbox(int width, int height, int flags, int scroll_arrows) {
		this.flags = flags;
		this.scroll_arrows = scroll_arrows;

		this.width = width;
		this.height = height;

		this.content = new Vector(SMARTBOX_SIZE, SMARTBOX_GROW);
		this.content_data = new Vector(SMARTBOX_SIZE, SMARTBOX_GROW);
		scrollingStyle = BOX_REGULAR_SCROLL;
		scroll_to_y = 0;
		
		scroll_time = HG.NOW;
		scroll_time_start_y = this.scroll_y;

	}

	/**
	 * Clears items and content sizes and resets scroll_to_y. scroll_x, scroll_y, scrollingStyle
	 * and scroll_arrows keep their values.
	 */
	public void reinitialize(int width, int height, int flags) {
		this.flags = flags;

		this.width = width;
		this.height = height;

		this.content.removeAllElements();
		this.content_data.removeAllElements();
		
		content_width=0;
		content_height=0;
		
		scroll_to_y=0;
	}

	private static final void logMessage(String message) {
	}

	/**
	 * Scrollbar measurements are written for scale 8 and multiplied by Config.SCALE / 8.
	 */
	private static final int standard_scale = 8;
	private static final int scale = Config.SCALE;
			
	/**
	 * This is both the draw call and the per-frame scroll update, so each unpaused call advances
	 * scrolling once. x and y are shifted by the anchor so that they refer to the box's top-left
	 * corner.
	 */
	public void paint(Graphics g, int x, int y, int anchor) {
			

		// An empty box returns before any scroll update. This also prevents the wrap branch from
		// taking a modulo by zero.
		if(this.content_width==0 || this.content_height==0){
			return;	
		}
		
		// HCENTER shifts left by half the width and RIGHT by the full width. VCENTER shifts up by
		// half the height, and bit 0x20 shifts up by the full height.
		if (anchor != 0){
			if( ( anchor & Gfx.HCENTER) == Gfx.HCENTER){
				x -= this.width /2; 
			}else if( ( anchor & Gfx.RIGHT) == Gfx.RIGHT){
				x -= this.width ; 
			}
	
			if( ( anchor & Gfx.VCENTER) == Gfx.VCENTER){
				y -= this.height /2; 
			}else if( ( anchor & 0x20) == 0x20){
				y -= this.height ; 
			}
		}
				
		if(!HG.isPaused()){
			//scrolling:
			
			if(this.scrollingStyle == BOX_REGULAR_SCROLL){
				if (this.content_width > this.width) {
					if (this.scroll_x_delay > 0) {
						this.scroll_x_delay--;
					} else {
						this.scroll_x += this.scroll_x_speed;
		
					}
				}
	
				if (this.scroll_y_delay > 0) {
					this.scroll_y_delay--;
				} else {
					this.scroll_y += this.scroll_y_speed;
		
				}
			}
			
			//moves halfway towards the target position each frame
			if(this.scrollingStyle == BOX_FAST_SCROLL){
			
				if(this.scroll_to_y<this.scroll_y){
					// The minimum step of 1 makes sure the target is reached. From 40 toward 0 the
					// positions are 20, 10, 5, 3, 2, 1, 0.
					int diff = (this.scroll_y-this.scroll_to_y)/2;
					if(diff==0) diff=1;
					this.scroll_y-=diff;		
				}
	
				if(this.scroll_to_y>this.scroll_y){
					int diff = (this.scroll_to_y-this.scroll_y)/2;
					if(diff==0) diff=1;
					this.scroll_y+=diff;		
				}
				
			}
			
			//just scrolls to location
			if(this.scrollingStyle == BOX_POINTER_SCROLL){
			
				if(this.scroll_to_y!=this.scroll_y){					
					this.scroll_y=this.scroll_to_y;	
				}
			}
			
			//clips the scrolling to inside of box!
			if ((this.flags & BOX_FLAG_SCROLL_WRAP) == BOX_FLAG_SCROLL_WRAP) {		
				// Java's % keeps the sign, so negative results have the content size added back.
				// With content_height 100, scroll_y -30 stays -30 and becomes 70.
				this.scroll_x = this.scroll_x % this.content_width;
				this.scroll_y = this.scroll_y % this.content_height;
				if(this.scroll_x<0)this.scroll_x += this.content_width ;	
				if(this.scroll_y<0)this.scroll_y += this.content_height ;	
			}else if((this.flags & BOX_FLAG_NO_WORD_WRAP)==BOX_FLAG_NO_WORD_WRAP){
				// Once the text has scrolled past its full width, it restarts at -content_width,
				// so it enters again from the right side of the box.
				if(this.scroll_x>this.content_width){
					this.scroll_x = -this.content_width;	
				}
			}else{
				// Util.clip bounds the position between 0 and the content size minus the box size.
				this.scroll_x = Util.clip(this.scroll_x,0,this.content_width-this.width );
				this.scroll_y = Util.clip(this.scroll_y,0,this.content_height-this.height );
				// When fast scrolling reaches an end, the target is reset to that end. Otherwise
				// scroll_to_y could sit past the edge, and the next scrollBoxToY would start from
				// there.
				if(scrollingStyle ==BOX_FAST_SCROLL){
					if(this.scroll_y<=0)this.scroll_to_y=0; 	
					if(this.scroll_y>=this.content_height-this.height)this.scroll_to_y=this.content_height-this.height; 	
				}
			}
		}		
		
		//begin drawing
		
		int cx = g.getClipX();
		int cy = g.getClipY();
		// the caller's clip top, restored at the end
		int savedClipY = cy;

		int ch = g.getClipHeight();
		int cw = g.getClipWidth();
		
		// A box drawn partly above the top keeps its upper part inside the clip computed below.
		// The caller's own clip top is restored at the end from savedClipY.
		if(y<0){
			cy=y;
		}
		
		//calculate the clip for this box:
		int box_x = Math.max(cx,x);
		int box_y = Math.max(cy, y);
		
		// The width is limited to the part of the caller's clip that lies right of x; the height
		// is limited the same way.
		int box_w = Math.min(cx-x+cw,this.width);
		int box_h = Math.min(cy-y+ch,this.height);
		
		if(box_w<=0 || box_h<=0)	return;//nothing to do, nothing will show up!
		
		g.setClip(box_x, box_y, box_w, box_h);
		
		if(this.scroll_x_speed==0){		
			//normal vertical scrolling
			int window_start = this.scroll_y;
			int window_end = window_start + this.height;
			// The y offset of the current element relative to the box top. It starts at -scroll_y,
			// so the first visible pixel row lines up with the window.
			int current_height = -window_start;
			
			int arrow_width= Gfx.getImageWidth( this.scroll_arrows)/2;
			int arrow_height= Gfx.getImageHeight( this.scroll_arrows);
			
			for(int i = 0 ; i<this.content.size(); i++){
				
				Object element = this.content.elementAt(i);
				int[] element_data = (int[])this.content_data.elementAt(i);
				
				
				// Elements that end above the window are skipped, and only their heights are
				// added.
				if(element_data[CONTENT_DATA_HEIGHT]+current_height<0){
					
					current_height += element_data[CONTENT_DATA_HEIGHT];
				
				}else {
					
					int draw_x,draw_y=box_y + current_height;	
					int draw_a;
					
					if(element instanceof SmartboxGrowString){
						SmartboxGrowString growy =(SmartboxGrowString)element;
						draw_x=box_x;
						growy.draw(g, draw_x, draw_y);
					}else	
					if(element instanceof String){
						switch(element_data[CONTENT_DATA_ALIGNMENT] & ( Gfx.LEFT | Gfx.RIGHT | Gfx.HCENTER)){ 
							case Gfx.HCENTER:
								// If the content fits without scrolling, centred and right-aligned
								// items use the full box width. Otherwise they are shifted left by
								// arrow_width, which is half the arrow image width.
								if(this.scroll_y<=0 && this.height>=this.content_height-this.scroll_y){	
									draw_x=box_x+box_w/2;
								}else{
									draw_x=box_x+box_w/2-arrow_width/2+1;								
								}
								draw_a = Gfx.HCENTER | Gfx.TOP ;
								break;
							case Gfx.RIGHT:
								
								if(this.scroll_y<=0 && this.height>=this.content_height-this.scroll_y){	
									draw_x=box_x+box_w;
								}else{
									draw_x=box_x+box_w-arrow_width;										
								}
								draw_a = Gfx.RIGHT | Gfx.TOP ;
								break;
							default:
								draw_x=box_x;
								draw_a = Gfx.LEFT | Gfx.TOP ;
								break;
						}
						Gfx.drawString(g, draw_x, draw_y, (String) element,element_data[CONTENT_DATA_TEXT_FONT] ,draw_a,element_data[CONTENT_DATA_TEXT_STYLE] ,element_data[CONTENT_DATA_TEXT_COLOR_FG] ,element_data[CONTENT_DATA_TEXT_COLOR_BG] );
					}
					
					if(element instanceof Integer){
						switch(element_data[CONTENT_DATA_ALIGNMENT] & ( Gfx.LEFT | Gfx.RIGHT | Gfx.HCENTER)){ 
							case Gfx.HCENTER:
								if(this.scroll_y<=0 && this.height>=this.content_height-this.scroll_y){	
									draw_x=box_x+box_w/2;
								}else{
									draw_x=box_x+box_w/2-arrow_width/2+1;								
								}
								draw_a = Gfx.HCENTER | Gfx.TOP ;
								break;
							case Gfx.RIGHT:
								
								if(this.scroll_y<=0 && this.height>=this.content_height-this.scroll_y){	
									draw_x=box_x+box_w;
								}else{
									draw_x=box_x+box_w-arrow_width;										
								}
								draw_a = Gfx.RIGHT | Gfx.TOP ;
								break;
							default:
								draw_x=box_x;
								draw_a = Gfx.LEFT | Gfx.TOP ;
								break;
						}
						
						//unpack image id and frame
						Integer image_id = (Integer)element;
						int int_helper = image_id.intValue();
						// Reverses the packing done in addImage.
						int img=int_helper/65536;
						int frm=int_helper&0xFFFF;
						Gfx.drawImage(g, draw_x, draw_y, img, frm, draw_a);
					}
					
					// Spacers draw nothing. Only their height is added below.
					if(element instanceof Byte){
						
					}
					
					current_height += element_data[CONTENT_DATA_HEIGHT];
				
					// Stops once the running offset passes the bottom of the window.
					if(current_height>window_end){
					
						break;
					}
				}
			}
			
			
			// The clip is widened to the canvas width so that the scrollbar, drawn to the right of
			// the box, stays visible.
			g.setClip(box_x, box_y, Gfx.canvasWidth, box_h);
				
			//draw scrollbar
			if(this.height < this.content_height){
		
				g.setColor(0x000000);	
		
				int scrollBarWidth = 8 * scale / standard_scale;
				int scrollBarX = (this.width + box_x + 14 * scale / standard_scale) + this.scrollbar_x_offset;
				// The bar height is proportional to the visible share, with a minimum of 8. With
				// height 100 and content 400 it is 25. scrollBarY then runs from box_y at scroll_y
				// 0 to box_y+75 at scroll_y 300.
				int scrollBarHeight= Math.max(8,this.height * this.height / this.content_height );
				int scrollBarY   = (this.height - scrollBarHeight) * this.scroll_y / (this.content_height - this.height) + box_y;
				
				for (int sx = 0; sx < scrollBarWidth; sx++) {
					
					// The first and last columns are one pixel shorter at each end, which rounds
					// the bar's corners.
					int i = (sx==0 || sx==scrollBarWidth-1) ? 1 : 0 ;
					g.drawLine(
							scrollBarX + sx, 
							scrollBarY + i,
							scrollBarX + sx, 
							scrollBarY + scrollBarHeight-1-i);
					
				}
				
				if (this.content_height > 0) {					
				
					int scroll_bar_margin = 9 * scale / ( 2 * standard_scale );
					int scrollBarHeight1 = (this.height - arrow_height * 2) * this.height / this.content_height;
					int scrollBarRemainingHeight = (this.height - arrow_height * 2) - scrollBarHeight1;
					int scroll_bar_pos =  (this.scroll_y * scrollBarRemainingHeight) / (this.content_height - this.height);
				}
			}
		}else{
			
			// normal horizontal scrolling
			int window_start = this.scroll_x;
			int window_end = window_start + this.width;
			// The x offset of the current element relative to the box's left edge. It starts at
			// -scroll_x.
			int current_width = -window_start;
			
			for(int i = 0 ; i<this.content.size(); i++){
				
				Object element = this.content.elementAt(i);
				int[] element_data = (int[])this.content_data.elementAt(i);
				
				
				if(element_data[CONTENT_DATA_WIDTH]+current_width<0){
					
					current_width += element_data[CONTENT_DATA_WIDTH];
				
				}else {
					
					int draw_x,draw_y=box_y;					
					int alignment = element_data[CONTENT_DATA_ALIGNMENT] ;
						
					int start_x = current_width + box_x;
					
					if(element instanceof String){
						int draw_a;
						switch(element_data[CONTENT_DATA_ALIGNMENT] & ( Gfx.LEFT | Gfx.RIGHT | Gfx.HCENTER)){ 
							case Gfx.HCENTER:
								draw_x=box_x+box_w/2;
								draw_a = Gfx.HCENTER | Gfx.TOP ;
								break;
							case Gfx.RIGHT:
								draw_x=box_x+box_w;
								draw_a = Gfx.RIGHT | Gfx.TOP ;
								break;
							default:
								draw_x=box_x;
								draw_a = Gfx.LEFT | Gfx.TOP ;
								break;
						}
						// When the content is wider than the box, alignment is ignored and each
						// string is left-anchored at its running x.
						if(this.width < this.content_width){
							draw_x = current_width + box_x;
							draw_a = Gfx.LEFT | Gfx.TOP ;
						}
						Gfx.drawString(g, draw_x, draw_y, (String) element,element_data[CONTENT_DATA_TEXT_FONT] ,draw_a,element_data[CONTENT_DATA_TEXT_STYLE] ,element_data[CONTENT_DATA_TEXT_COLOR_FG] ,element_data[CONTENT_DATA_TEXT_COLOR_BG] );
					}
					
					current_width += element_data[CONTENT_DATA_WIDTH];
				
					if(current_width>window_end){

						break;
					}
				}
			}
			
		}

		int arrow_width= Gfx.getImageWidth( this.scroll_arrows)/2;
		int arrow_height= Gfx.getImageHeight( this.scroll_arrows);
			
	      
		
		// Restores the caller's clip, including the original top saved before cy could change.
		g.setClip(cx, savedClipY, cw, ch);
		
	}
	
	/**
	 * These delays only count down in regular scrolling.
	 */
	public void setScrollDelay(int xdelay,int ydelay){
		this.scroll_x_delay = xdelay;
		this.scroll_y_delay = ydelay;	
	}
	
	public void setScrollSpeed(int xspeed, int yspeed){
	}
	
	
	int scroll_to_y;
	
	protected int scroll_time;
	protected int scroll_time_start_y;

	/**
	 * Moves the target relative to its current value and switches to fast scrolling. The target is
	 * bounded between -|ymod| and content_height-height+ymod. With content 300, height 100 and
	 * ymod 20, a target of 210 becomes 230 and is cut to 220. paint then holds scroll_y at 200 and
	 * resets the target to 200 once that end is reached.
	 */
	public void scrollBoxToY(int ymod){
		if( this.scroll_y == this.scroll_to_y ){
			this.scroll_time_start_y = this.scroll_y;
			this.scroll_time =  HG.NOW ;
		}
		
		this.scroll_time = HG.NOW ;
		
		
		this.scrollingStyle = BOX_FAST_SCROLL;	
		this.scroll_to_y += ymod;
		if(this.scroll_to_y> this.content_height-this.height+ymod)this.scroll_to_y= this.content_height-this.height+ymod;

		if(this.scroll_to_y< -Math.abs(ymod))this.scroll_to_y= -Math.abs(ymod);

		return;
	}
	
	/**
	 * Same as the one-argument form but with a chosen style. BOX_POINTER_SCROLL makes the next
	 * paint jump straight to the target.
	 */
	public void scrollBoxToY(int ymod,int scrollStyle){
		if( this.scroll_y == this.scroll_to_y ){
			this.scroll_time_start_y = this.scroll_y;
			this.scroll_time =  HG.NOW ;
		}
		
		this.scroll_time = HG.NOW ;
		
		
		this.scrollingStyle = scrollStyle;	
		this.scroll_to_y += ymod;
		if(this.scroll_to_y> this.content_height-this.height+ymod)this.scroll_to_y= this.content_height-this.height+ymod;

		if(this.scroll_to_y< -Math.abs(ymod))this.scroll_to_y= -Math.abs(ymod);

		return;
	}
	
	/**
	 * Extra x offset added to the scrollbar's position in paint.
	 */
	int scrollbar_x_offset;
	public void setScrollbarOffset(int x){
		this.scrollbar_x_offset= x;	
	}
	
	/**
	 * Sets the position directly and returns to regular scrolling. scroll_to_y is not changed, so
	 * a later scrollBoxToY moves relative to the old target.
	 */
	public void setScrollPosition(int xpos,int ypos){
		this.scroll_x = xpos;
		this.scroll_y = ypos;
		this.scrollingStyle = BOX_REGULAR_SCROLL;	
		
		return;
	}
	
	/**
	 * Fits the box to its content within limits. max is applied first, so min wins if min exceeds
	 * max. With content 50, min 80 and max 200, the height becomes 80.
	 */
	public void snapHeight(int min, int max){		
		height = Math.min(this.content_height, max );
		height = Math.max(height, min);
	}
	
	public void setHeight(int h){		
		this.height = h ;
	}
	
	public int getHeight(){
		return this.height;
	}

	public int getWidth(){
		return this.width;
	}

	public int getFlags() {
		return flags;
	}
	
	public int getContentHeight(){
		return this.content_height;
	}

}
