/*
 * Builds sprites from artwork keys looked up through the session's item store and adds each one to
 * the caller's widget list, so the caller's load and recycle pass covers it. setPosition converts
 * unscaled coordinates to pixels.
 */
package ir.bratevan.android.kafshdoozak.util.sprite;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.ImageSprite;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.ToggleImage;

import java.util.List;

public class WidgetFactory 
{
	public static ToggleImage createImage( String key, List<Loadable> widgets )
	{
		CacheKey cacheKey = 
				AppSession.getInstance( ).itemDao.getArtwork( key );

		ToggleImage image =
				new ToggleImage( cacheKey );
		
		widgets.add( image );
		
		return image;
	}
	
	public static BitmapSprite createButton( String key, boolean fb, boolean rotateable, List<Loadable> widgets, AppSession app )
	{
		CacheKey k = 
				app.itemDao.getArtwork( key );

		BitmapSprite button;
		
		// rotateable selects an ImageSprite, otherwise a plain BitmapSprite is made; fb sets
		// feedback either way.
		if ( !rotateable )
		{
			button =
					new BitmapSprite( k );
		}
		else
		{
			button =
					new ImageSprite( k );
		}

		button.setFeedbackEnabled( fb );
		
		widgets.add( button );
		
		return button;
	}
	
	public static void setPosition( ItemContainer item, float x, float y )
	{
		item.setPosition( ScaleHelper.toPixels( x ), ScaleHelper.toPixels( y ) );
	}
}
