/*
 * Runs a modal loading overlay. While active it dims the screen, animates a square with four
 * corner dots and fills a segmented progress bar. The expected order is: construct, load to decode
 * the bitmaps, then begin or start, with update called each frame to advance progress and motion
 * and draw called to render. finish ends the run and restores the stage settings that begin turned
 * off, and unload frees the bitmaps. start also records a pending reward screen, and update calls
 * finish by itself once AppSession.isActive reads false.
 */
package ir.bratevan.android.kafshdoozak.util.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.geometry.Geometry;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.BitmapKey;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.util.ArrayList;
import java.util.List;

public class LoadingScreen
{
	private static final String TAG = 
			LoadingScreen.class.getName( );
	
	private final Renderer stage;
	
	private static final float SIZE = 
			ScaleHelper.toPixels( 50 );
	
	private static final float DOT_SIZE = 
			ScaleHelper.toPixels( 15 );
	
	private static final float PADDING = 
			ScaleHelper.toPixels( 4 );
	
	private final float originX, originY, 
		centerX, centerY;
	
	private BitmapKey square, 
		progressBar;
	
	/**
	 * Set by load and cleared by unload; while it is false, draw renders only the dim colour.
	 */
	private boolean loaded = false;
	/**
	 * Controls only the square and the dots; the bar is drawn regardless.
	 */
	private boolean visible;
	
	private float angle = 0;
	
	private BitmapKey[] dots;
	
	private Paint textPaint;
	
	private boolean active = false;
	
	private long startTime = 1;
	
	private float dotSpacing = 1;
	
	private float barX = 0.0f;
	private float barY = 0.0f;
	
	private float barWidth = ScaleHelper.toPixels( 307 );
	private float barHeight = ScaleHelper.toPixels( 34 );
	
	private final AppSession app;
	
	private Screen rewardType = null;
	
	private boolean rewardPending = false;
	
	/**
	 * One flag per bar segment; at least one segment is needed because begin sets index 0.
	 */
	private List<Boolean> segments;
	
	private long segmentDuration = 5000;
	
	public LoadingScreen( AppSession app, int segments )
	{
		this.app = app;
		this.stage = app.context;
		
		Geometry geometry = stage.getGeometry( );
		
		originX = ( ( geometry.getHeight( ) / 2.0f ) - 
				( SIZE / 2.0f ) );
		
		originY = ( ( geometry.getWidth( ) / 2.0f ) - 
				( SIZE / 2.0f ) );
		
		centerX = ( geometry.getHeight( ) / 2.0f );
		centerY = ( geometry.getWidth( ) / 2.0f );
		
		layout( );
		
		textPaint = new TextPaint( app.fileStore.getBodyPaint( ) );
		textPaint.setTextSize( ScaleHelper.toPixels( 45 ) );
		textPaint.setColor( Color.WHITE );
		textPaint.setTextAlign( Paint.Align.CENTER );
		
		visible = true;
		
		initSegments( segments );
	}
	
	private void initSegments( int segments )
	{
		this.segments = new ArrayList<Boolean>( );
		
		for ( int i = 0; i < segments; ++i )
			this.segments.add( Boolean.valueOf( false ) );
	}
	
	private void layout( )
	{
		ImageRequest squareKey = 
				new ImageRequest( "/loading/square.png", StorageLocation.ASSET, true );
		
		ImageRequest dotKey = 
				new ImageRequest( "/loading/circle.png", StorageLocation.ASSET, true );
		
		ImageRequest progressBarKey = 
				new ImageRequest( "/loading/progress_bar.png", StorageLocation.ASSET, true );
		 
		square = new BitmapKey(
				squareKey, 
				SIZE, 
				SIZE );
		
		dots = new BitmapKey[ 4 ];
		
		progressBar =
				new BitmapKey(
						progressBarKey,
						barWidth,
						barHeight );
		
		// Insets the corner dots by PADDING inside the square: in unscaled units 50 − 8 − 15 = 27,
		// so the far dot ends at 4 + 27 + 15 = 46, which is 4 short of the square's edge.
		dotSpacing = SIZE - PADDING * 2 - DOT_SIZE;
		
		for ( int i = 0; i < dots.length; ++i )
		{
			BitmapKey dot =
					new BitmapKey( 
							dotKey, 
							DOT_SIZE, 
							DOT_SIZE );
			
			// i % 2 picks the column and i / 2 the row, so dots 0 to 3 sit at top-left, top-right,
			// bottom-left and bottom-right.
			dot.setPosition( 
					originX + ( ( i % 2 ) * dotSpacing ) + PADDING,
					originY + ( ( i / 2 ) * dotSpacing ) + PADDING );
			
			dots[ i ] = dot;
		}
		
		square.setPosition( originX, originY );
		
		barX = 
				( ( stage.getGeometry( ).getHeight( ) / 2.0f ) - 
						( progressBar.getWidth( ) / 2.0f ) );
		barY = ScaleHelper.toPixels( 400 );
		
		progressBar.setPosition( 
				barX, 
				barY );
	}
	
	public void update( float y )
	{
		barY = y;
		progressBar.setY( y );
	}

	/**
	 * This dim colour is drawn over the screen on every draw while active. The default values are set where the fields
	 * are declared below.
	 */
	public void setDimColor( int alpha, int red, int green, int blue )
	{
		dimAlpha = alpha;
		dimRed = red;
		dimGreen = green;
		dimBlue = blue;
	}
	
	public void setSegmentDuration( long duration )
	{
		segmentDuration = duration;
	}
	
	/**
	 * Fills the first done / total part of the segments, when done of total steps are finished.
	 */
	public void showProgress( int done, int total )
	{
		// Integer division rounds the count down: with 5 segments and 3 of 4 steps done, 15 / 4 =
		// 3 segments are filled. done must not exceed total, total must not be zero, and segments
		// already set are never cleared.
		int filled = ( segments.size( ) * done ) / total;
		
		for ( int i = 0; i < filled; ++i )
			segments.set( i, true );
	}
	
	public void start( Screen rewardType )
	{
		begin( );
		
		rewardPending = true;
		this.rewardType = rewardType;
	}
	
	public void draw( Canvas2 canvas )
	{
		if ( active )
		{
			canvas.drawARGB( dimAlpha, dimRed, dimGreen, dimBlue );
			
			if ( loaded )
			{
				
				if ( visible )
				{
					canvas.save( );
					canvas.rotate( angle, centerX, centerY );
					square.draw( canvas );
					canvas.flush( );
					
					for ( int i = 0; i < 4; ++i )
					{
						dots[ i ].draw( canvas );
					}
				}
				
				// Divisor for the widths of the first and middle segment rectangles; middle
				// segments start at barX + i × bar width / segment count, while the first and last
				// start 6 px in.
				int segCount = ( segments.size( ) - 2 ); 
				
				for ( int i = 0; i < segments.size( ); ++i )
				{
					if ( segments.get( i ) )
					{
						if ( i == 0 )
						{
							float xStart = barX + ScaleHelper.toPixels( 6 );
							float yStart = barY + ScaleHelper.toPixels( 5 );
							canvas.drawRect( xStart, yStart, 
									( ( ( progressBar.getWidth( ) ) / segCount ) ), 
									ScaleHelper.toPixels( 25 ),
									0xFFACD01D );
						}
						else if ( i == ( segments.size( ) - 1 ) ) 
						{
							float xStart = barX + ScaleHelper.toPixels( 6 );
							float yStart = barY + ScaleHelper.toPixels( 5 );
							canvas.drawRect( xStart, yStart,
									( ( progressBar.getWidth( ) ) - ScaleHelper.toPixels( 12 ) ), 
									ScaleHelper.toPixels( 25 ),
									0xFFACD01D );
						}
						else
						{
							float xStart = barX + ( i * progressBar.getWidth( ) / segments.size( ) );
							float yStart = barY + ScaleHelper.toPixels( 5 );
							canvas.drawRect( xStart, yStart,
									( ( ( progressBar.getWidth( ) ) / segCount ) ), 
									ScaleHelper.toPixels( 25 ),
									0xFFACD01D );
						}
					}
				}
				
				progressBar.draw( canvas );
			}
		}
	}
	
	private int dimAlpha = 125;
	private int dimGreen = 0;
	private int dimRed = 0;
	private int dimBlue = 0;
	
	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}
	
	public boolean isActive( )
	{
		return active;
	}
	
	public void update( )
	{
		if ( active )
		{
			long currentTime = 
					System.currentTimeMillis( );
			
			long diff = 
					( currentTime - startTime );
			
			// Segments 1 to size − 2 fill as whole durations pass: 12 000 ms at 5000 ms each gives
			// 2, which sets segments 1 and 2. The last segment is left for finish or showProgress.
			for ( int i = 1; i <= ( diff / segmentDuration ); ++i )
				if ( i <= ( segments.size( ) - 2 ) )
					segments.set( i, true );
			
			float degree = 
					( 0.004487989505128276f * diff );
			
			// The remainder is taken before halving, so the sine's argument stays in [0, π/2). The
			// angle rises from 0 towards 90, then drops back to 0 each time degree passes a
			// multiple of π.
			angle = 
					(float) Math.abs( Math.sin( degree % Math.PI / 2 ) * 90 );
			
			float radAngle = 
					(float) ( ( angle * Math.PI ) / 180f );
			
			// Dots move towards the square's centre as the angle grows
			for ( int i = 0; i < dots.length; ++i )
			{
				BitmapKey dot = 
						dots[ i ];
				
				float offset = 
						(float) ( dotSpacing * Math.sin( radAngle ) );
				
				// dotX and dotY are −1 for the left column or top row and +1 otherwise, so
				// subtracting them times offset moves each dot inwards. At 30° the offset is half
				// of dotSpacing and all four dots meet; past that they cross towards the opposite
				// corners.
				float dotX = 
						( ( ( i % 2 ) - 0.5f ) * 2f );

				float dotY = 
						( ( ( i / 2 ) - 0.5f ) * 2f );
				
				dot.setPosition( 
						originX + ( ( i % 2 ) * dotSpacing ) + PADDING - ( dotX * offset ),
						originY + ( ( i / 2 ) * dotSpacing ) + PADDING - ( offset * dotY ) );					
			}
			
			if ( rewardPending )
				if ( !AppSession.isActive )
					finish( );
		}
	}
	
	public void load( )
	{
		try
		{
			square.load( stage );
			
			for ( int i = 0; i < dots.length; ++i )
				dots[ i ].load( stage );
			
			progressBar.load( stage );
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Could not initiated loading screen", e );
		}
		
		// Set even when a bitmap fails to load, after the error is logged, so draw still runs.
		loaded = true;
	}
	
	public void unload( )
	{
		loaded = false;
		
		square.recycle( );
		
		for ( int i = 0; i < dots.length; ++i )
			dots[ i ].recycle( );
		
		progressBar.recycle( );
	}
	
	public void begin( )
	{
		active = true;
		startTime = System.currentTimeMillis( );
		
		stage.getSettings( ).setEnabled( false );
		
		// Segment 0 shows as filled from the start; all the others are reset, so a reused screen
		// starts empty again.
		segments.set( 0, true );
		
		for ( int i = 1; i < segments.size( ); ++i )
			segments.set( i, false );
	}
	
	public void finish( )
	{
		stage.getSettings( ).setEnabled( true );
		
		for ( int i = 0; i < segments.size( ); ++i )
			segments.set( i, true );
		
		try
		{
			// Blocks the calling thread for one second, with every segment filled, before the
			// overlay turns off.
			Thread.sleep( 1000 );
		}
		catch ( InterruptedException e )
		{
			Log.e( TAG, "Error in thread sleep" );
		}
		
		active = false;
		
		// Only Screen.CHEST leads anywhere: a new ChestScreen is registered and made the stage's
		// lifecycle.
		if ( rewardType != null )
		{
			if ( rewardType == Screen.CHEST )
			{
				ChestScreen chestScreen = new ChestScreen( app );
				app.registerScreen( chestScreen );
				
				app.context.setLifecycle( chestScreen );
			}
		}
		
		// Cleared so that update does not call finish again for the same reward.
		rewardPending = false;
		rewardType = null;
	}
}
