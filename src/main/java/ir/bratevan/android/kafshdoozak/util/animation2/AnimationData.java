/*
 * Maps an animation name to storage keys for its .kaf descriptor, its .jpgg snapshot and its
 * numbered .amrr frames, all in the external-files area. The version and total time are read
 * lazily from the .kaf text: getVersion and getTotalTime each scan it line by line on first use,
 * split the matching line at ':' and cache the part after it. Both go through the storage of the
 * AppSession singleton, so that session must be set up before either getter is called.
 */
package ir.bratevan.android.kafshdoozak.util.animation2;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.InputStream;
import java.util.Scanner;

public class AnimationData
{
	private static final String TAG = 
			AnimationData.class.getName( );
	
	/**
	 * kafFile is always set; imageFile is null when the directory constructor is used.
	 */
	private final CacheKey kafFile, imageFile;
	private final String framePrefix, path;
	private String name, version;
	private long totalTime = -1;
	
	public AnimationData( String name )
	{
		this.name = name;
		
		path = ( "/animations/" + name );
		kafFile = new ImageRequest( ( path + ".kaf" ), StorageLocation.EXT_FILE, true );
		imageFile = new ImageRequest( ( path + ".jpgg" ), StorageLocation.EXT_FILE, true );
		framePrefix = ( path + "__" );
	}
	
	/**
	 * directory is joined to name as given, so it must end with its own separator; this form has
	 * no snapshot key.
	 */
	public AnimationData( String name, String directory )
	{
		this.name = name;
		
		path = ( directory + name );
		kafFile = new ImageRequest( path + ".kaf", StorageLocation.EXT_FILE, true );
		framePrefix = ( path + "__" );
		imageFile = null;
	}
	
	public CacheKey getKafFile( )
	{
		return kafFile;
	}
	
	public CacheKey getFrame( int index )
	{
		// Example: name "hero" with index 3 gives "/animations/hero__3.amrr".
		return new ImageRequest( framePrefix + index + ".amrr", StorageLocation.EXT_FILE, true );
	}
	
	public CacheKey getImageFile( )
	{
		return imageFile;
	}
	
	public String getName( )
	{
		return name;
	}
	
	public String getVersion( )
	{
		// null means not found yet; a .kaf with no "version" line leaves it null, so every later
		// call reads the file again.
		if ( version == null )
		{
			FileStorage storage = 
					AppSession.getInstance( ).context.getStorage( );

			try ( InputStream input = 
						storage.openInput( kafFile );
					Scanner scanner = new Scanner( input ) )
			{
				while ( scanner.hasNext( ) )
				{
					String nextLine = scanner.nextLine( );
					
					if ( nextLine.startsWith( "version" ) )
					{
						// Only the text between the first and second ':' is kept, untrimmed, so
						// "version:2" gives "2"; a line with no ':' throws inside the try and is
						// logged.
						version = nextLine.split( ":" )[ 1 ];
						return version;
					}
				}
				
			}
			catch ( Exception e )
			{
				Log.e( TAG, "problem in loading the animation resource in order to get the version of the animation" );
			}
		}
		
		return version;
	}
	
	public long getTotalTime( )
	{
		// -1 marks not read yet; it stays -1 when there is no "total" line or parsing fails, and
		// the file is read again on the next call.
		if ( totalTime == -1 )
		{
			FileStorage storage = 
					AppSession.getInstance( ).context.getStorage( );

			try ( InputStream input = 
						storage.openInput( kafFile );
					Scanner scanner = new Scanner( input ) )
			{
				while ( scanner.hasNext( ) )
				{
					String nextLine = scanner.nextLine( );
					
					if ( nextLine.startsWith( "total" ) )
					{
						// For example "total:4000" yields 4000; a space around the number makes
						// parseLong throw, which is caught and logged.
						totalTime = Long.parseLong( nextLine.split( ":" )[ 1 ] );
						return totalTime;
					}
				}
				
			}
			catch ( Exception e )
			{
				Log.e( TAG, "problem in loading the animation resource in order to get the time of the animation" );
			}
		}
		
		return totalTime;
	}
}
