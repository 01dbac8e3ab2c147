/*
 * Finds saved animations by listing the "/animations/" external-files folder for .kaf descriptors
 * and turning each one into an AnimationData, newest first. listAnimations and exists read storage
 * again on every call; nothing is cached.
 */
package ir.bratevan.android.kafshdoozak.util.animation2;

import android.util.Log;

import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class AnimationRepository 
{
	private static final String TAG = 
			AnimationRepository.class.getName();

	private final FileStorage storage;
	
	public AnimationRepository( FileStorage storage )
	{
		this.storage = storage;
	}
	
	// A name is valid when it holds none of the listed punctuation marks
	public static boolean isValidName( String name )
	{
		// Trimming first means leading or trailing spaces never fail the check; the pattern is
		// compiled again on each call.
		name = name.trim( );
		Pattern pattern = Pattern.compile( "^[^-'/\":;()$*.,?!_+=@&\u05f4\u066c\u061f\u05f3\u05f4\u0640\u066c\u061b]*$" );
		return pattern.matcher( name ).matches( );
	}
	
	public List<AnimationData> listAnimations( )
	{
		final List<AnimationData> animations = 
				new ArrayList<AnimationData>( );
		
		ImageRequest animationsDir = 
				new ImageRequest( "/animations/", StorageLocation.EXT_FILE, true );
		
		try 
		{
			String[] fileNames = storage.listFiles( animationsDir );
			
			List<File> kafFiles = 
					new ArrayList<File>( );
			
			for ( String fileName : fileNames )
			{
				File file = new File( fileName );
				
				// Entries that do not resolve to an existing file, or lack the .kaf suffix, are
				// skipped.
				if ( file.exists( ) && fileName.endsWith( ".kaf" ) )
					kafFiles.add( file );
			}
			
			// Newest files first
			Collections.sort( kafFiles, new Comparator<File>( ) {
				@Override
				public int compare( File o1, File o2 )
				{
					if ( o1.lastModified( ) > o2.lastModified( ) )
					{
						return ( -1 );
					}
					else if ( o1.lastModified( ) < o2.lastModified( ) )
					{
						return ( 1 );
					}
					else
					{
						return ( 0 );
					}
				}
			});
			 
			for ( File kafFile : kafFiles )
			{
				// Drops the four-character ".kaf" suffix, so "hero.kaf" becomes "hero"; the
				// name-only constructor then rebuilds the paths under "/animations/".
				String kafName = kafFile.getName( );
				kafName = 
						kafName.substring( 0, kafName.length( ) - 4 );
				animations.add( new AnimationData( kafName ) );
			}
		}
		catch ( IOException e )
		{
			// Animations are added only after listing succeeds, so a listing failure returns an
			// empty list.
			Log.e( TAG, "Could not list animation files", e );
		}
		
		return animations;
	}
	
	public boolean exists( String name )
	{
		boolean exists = false;
		for ( AnimationData animation : listAnimations( ) )
		{
			// Matching is exact and case-sensitive against the names that listAnimations produces.
			if ( name.equals( animation.getName( ) ) )
			{
				exists = true;
				break;
			}
		}
		
		return exists;
	}
}
