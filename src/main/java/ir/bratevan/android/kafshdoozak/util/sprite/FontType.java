/*
 * Font choices, each tied to the path of its font file, which getPath returns.
 */
package ir.bratevan.android.kafshdoozak.util.sprite;

public enum FontType
{
	KOODAK( "fonts/b_koodak.ttf" ), 
	ARIAL( "fonts/arial_rounded_mt_bold.ttf" );

	private String path;

	FontType( String path )
	{
		this.path = path;
	}

	public String getPath( )
	{
		return path;
	}
}
