/*
 * Lays a fixed array of AnimationItem tiles out in one horizontal row and passes loading, drawing
 * and recycling on to each tile, skipping null slots. Tile positions are set only during draw, so
 * getItemAt tests touches against the positions from the latest draw.
 */
package ir.bratevan.android.kafshdoozak.util.animation2;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

public class AnimationItemRow 
	extends TouchableView
	implements Loadable
{
	public static final int WIDTH =
			( (int) ScaleHelper.toPixels( 1000 ) );
	
	public static final int HEIGHT = 
			( (int) ScaleHelper.toPixels( 242 ) );
	
	private static final int 
		LEFT_MARGIN = ( (int) ScaleHelper.toPixels( 55 ) ),
		ITEM_SPACING = ( (int) ScaleHelper.toPixels( 20 ) );
	
	private final AnimationItem[] items;
	
	/**
	 * True before load and after recycle, false while loaded; isRecycled reports it.
	 */
	private boolean ready = true;
	
	public AnimationItemRow( AnimationItem... items )
	{
		this.items = items;
		
		width = WIDTH;
		height = HEIGHT;
	}
	
	@Override
	public boolean isFocused( )
	{
		return false;
	}
	
	@Override
	public void load( Renderer stage ) 
	{
		for ( AnimationItem item : items )
			if ( item != null )
				item.load( stage );
		
		ready = false;
	}
	
	@Override
	public void onDrag( float x, float y )
	{
		
	}
	
	@Override
	public void draw( Canvas2 c ) 
	{
		for ( int i = 0; i < items.length; ++i )
		{
			AnimationItem item = items[ i ];
			
			if ( item != null )
			{
				// A null slot still keeps its place, so tile i starts at LEFT_MARGIN + i × (tile
				// width + spacing); in unscaled units tile 2 starts 55 + 2 × 300 = 655 from the
				// row's x.
				item.setPosition( 
						( x + LEFT_MARGIN + ( ( AnimationItem.WIDTH + ITEM_SPACING ) * i ) ), 
						y );
				item.draw( c );
			}
		}
	}
	
	@Override
	public void onTap( boolean longpress, float x, float y )
	{
		super.onTap( longpress, x, y );
	}
	
	public AnimationItem getItemAt( float x, float y )
	{
		AnimationItem target = null;
		for ( AnimationItem item : items )
		{
			if ( item != null && item.contains( x, y) )
			{
				target = item;
				break;
			}
		}
		return target;
	}
	
	@Override
	public void recycle( ) 
	{
		for ( AnimationItem item : items )
		{
			if ( item != null )
				item.recycle( );
		}
		
		ready = true;
	}

	@Override
	public boolean isRecycled( ) 
	{
		return ready;
	}
}
