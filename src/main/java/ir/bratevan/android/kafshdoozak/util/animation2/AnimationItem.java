/*
 * Draws one animation as a fixed-size tile: a snapshot image, a background bitmap layered above
 * it, the animation's name and, when enabled, delete, edit and export icons from a shared
 * ItemBitmaps set. load decodes the snapshot once, sized to the tile, and recycle frees it, so the
 * tile counts as recycled whenever it holds no snapshot. getActionAt maps a touch, in the same
 * coordinate space as the tile's x and y, to an icon action using the same offsets that draw uses.
 */
package ir.bratevan.android.kafshdoozak.util.animation2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;


public class AnimationItem	
	extends TouchableView 
	implements Loadable
{
	private static final int PADDING = 
			( (int) ScaleHelper.toPixels( 2 ) );
	
	public static final int WIDTH = 
			( (int) ScaleHelper.toPixels( 280 ) );
	
	public static final int HEIGHT = 
			( (int) ScaleHelper.toPixels( 168 ) );
	
	private final ItemBitmaps bitmaps;
	
	/**
	 * Icon and text offsets in pixels from the tile's top-left; draw and getActionAt must use the
	 * same values or taps stop matching the drawn icons.
	 */
	private final float deleteX, editX, exportX, 
		exportY, iconY;
	
	private final int textX, textY;
	
	private final Paint paint;
	
	private AnimationData animation;
	
	private Bitmap snapshot;
	
	private boolean showButtons = false;
	
	public AnimationItem( AnimationData animation, ItemBitmaps bitmaps )
	{
		this.deleteX = ScaleHelper.toPixels( 16 );
		this.editX = ScaleHelper.toPixels( 179 );
		this.exportX = ScaleHelper.toPixels( 98 );
		this.exportY = ScaleHelper.toPixels( 15 );
		this.iconY = ScaleHelper.toPixels( 75 );
		
		this.textX = (int) ScaleHelper.toPixels( 141 );
		this.textY = (int) ScaleHelper.toPixels( 210 );
		
		this.animation = animation;
		this.bitmaps = bitmaps;
		
		width = WIDTH;
		height = HEIGHT;
		
		paint = new Paint( );
		// The colour literal has no alpha bits, so the setAlpha(255) that follows is what makes
		// the text opaque.
		paint.setColor( 0xB6000C );
		paint.setAlpha( 255 );
		paint.setTextSize( ScaleHelper.toPixels( 35 ) );
		paint.setStyle( Paint.Style.FILL );
		paint.setTextAlign( Paint.Align.CENTER );
		paint.setTypeface( Typeface.DEFAULT_BOLD );
		paint.setAntiAlias( true );
	}
	
	public AnimationData getAnimation( )
	{
		return animation;
	}
	
	@Override
	public boolean isFocused( )
	{
		return false;
	}
	
	@Override
	public void onDrag( float x, float y )
	{
		
	}
	
	public void setAnimation( AnimationData animation )
	{
		this.animation = animation;
	}
	
	@Override
	public void load( Renderer stage ) 
	{
		if ( snapshot == null )
		{
			try 
			{
				// If decoding the snapshot throws, a shared damaged-snapshot artwork is decoded
				// instead, so the tile still shows an image.
				snapshot = 
					BitmapDecoder.decodeSized( 
							animation.getImageFile( ), stage, 
							WIDTH, HEIGHT );
			}
			catch ( Exception e )
			{
				snapshot = 
					BitmapDecoder.decodeSized( 
							AppSession.getInstance( ).itemDao.getArtwork( 
									"damaged_animation_snapshot" ), stage, 
									WIDTH, HEIGHT );
			}
		}
	}
	
	@Override
	public void draw( Canvas2 c ) 
	{
		if ( visible )
		{
			// The snapshot is drawn first and the background after it, so the background lies on
			// top; the snapshot is shifted right by PADDING.
			if ( snapshot != null )
			{
				c.drawBitmap( snapshot, 
						x + PADDING, y );
			}
			
			c.drawBitmap( bitmaps.background, x, y );
			if ( showButtons )
			{
				c.drawBitmap( bitmaps.deleteIcon, x + deleteX, y + iconY );
				c.drawBitmap( bitmaps.editIcon, x + editX, y + iconY );
				c.drawBitmap( bitmaps.exportIcon, x + exportX, y + exportY );
			}
			
			// Names of 15 or more characters are cut to 12 plus "...", so a 20-character name
			// shows only its first 12 characters.
			if ( animation.getName( ).length( ) < 15 )
				c.drawText( animation.getName( ), ( x + textX ), ( y + textY ), paint );
			else
				c.drawText( animation.getName( ).substring(0, 12) + "...", ( x + textX ), ( y + textY ), paint );
		}
	}
	
	@Override
	public void onTap( boolean longpress, float x, float y )
	{
		super.onTap( longpress, x, y );
	}
	
	public ItemAction getActionAt( float x, float y )
	{
		// Bounds are strict on every side and icons are tested in the order delete, edit, export,
		// so the first match wins. showButtons is not checked here, so callers decide whether
		// hidden icons count.
		if ( ( x > ( this.x + deleteX ) ) &&
			 ( x < ( this.x + deleteX + bitmaps.deleteIcon.getWidth( ) ) ) &&
			 ( y > ( this.y + iconY ) ) &&
			 ( y < ( this.y + iconY + bitmaps.deleteIcon.getHeight( ) ) ) )
			return ItemAction.DELETE;
		else if ( ( x > ( this.x + editX ) ) &&
				  ( x < ( this.x + editX + bitmaps.editIcon.getWidth( ) ) ) &&
				  ( y > ( this.y + iconY ) ) &&
				  ( y < ( this.y + iconY + bitmaps.editIcon.getHeight( ) ) ) )
			return ItemAction.EDIT;
		else if ( ( x > ( this.x + exportX ) ) &&
				  ( x < ( this.x + exportX + bitmaps.exportIcon.getWidth( ) ) ) &&
				  ( y > ( this.y + exportY ) ) &&
				  ( y < ( this.y + exportY + bitmaps.exportIcon.getHeight( ) ) ) )
			return ItemAction.EXPORT;
		
		return ItemAction.NONE;
	}
	
	@Override
	public void recycle( ) 
	{
		if ( snapshot != null )
		{
			snapshot.recycle( );
			snapshot = null;
		}
	}

	@Override
	public boolean isRecycled( ) 
	{
		// A tile with no snapshot counts as recycled, including one that was never loaded.
		return ( snapshot == null );
	}
	
	public void setShowButtons( boolean showButtons )
	{
		this.showButtons = showButtons;
	}
}
