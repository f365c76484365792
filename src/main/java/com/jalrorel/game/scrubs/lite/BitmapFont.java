/*
 * Holds a bitmap font as five parallel tables that share one index: character codes, glyph images,
 * and signed byte x offset, y offset and advance. The constructors call loadFont, which fills the
 * tables from numbered resource pairs and then calls sortGlyphs, because the binary search in
 * indexOfChar needs the chars in ascending order. stringWidthRange and drawStringRange walk a
 * string, look up each char and add its advance plus spacing; spaces use spaceWidth, and
 * characters not in the table add nothing and draw nothing.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/***********************************************************************
 * A bitmap font loaded from numbered .dat/.pak resources.
 *
 */
final class BitmapFont
{	
	private char[] chars;
	private ib[] glyphs;
	/**
	 * These are signed bytes, so each value ranges from -128 to 127, and entry i belongs to
	 * chars[i].
	 */
	private byte[] offsetX, offsetY, advances;
	private int lineHeight, spaceWidth;
	/**
	 * Extra pixels added after every character, spaces included.
	 */
	int spacing;
	private int color;
	private boolean usesSystemFont;
	
	// binary search in the sorted char table
	private int indexOfChar( char c )
	{		
		// Requires chars to be non-empty and sorted ascending. The loop narrows start..end until
		// they are adjacent and only chars[start] is tested afterwards, so the last entry is
		// checked here first.
		int end = chars.length-1;
		int start = end;
		if( chars[ end ] != c )
			start = 0;
		
		while( (end-start) > 1 )
		{
			// Example: with chars {'A','B','C'} and c='B', start is 0 and end is 2; i=1 matches,
			// so start=end=1 ends the loop and 1 is returned.
			int i = (end + start) >> 1;
			char charAt = chars[ i ];
			if( charAt > c )
				end = i;
			else if( charAt < c )
				start = i;
			else
				start = end = i;
		}
				
		if( c != chars[ start ] )
			return -1;
		return start;
	}
	
	
	/*
	 * Reads char, offsetX, offsetY and advance data and the glyph images
	 * from numbered .dat/.pak files until no more files are found, then
	 * sorts the tables for the binary search.
	 */
	private void loadFont( final String name, ImageSource src )
	{		
		// idx numbers the resource pairs name0.dat/name0.pak, name1.dat/name1.pak and so on; the
		// first missing .dat ends the loop.
		int idx = 0;
		usesSystemFont = false;

		boolean eof = false;
		while( !eof )
		{
			//=============== begin char data ===============
			String charDataFilename = name + idx + ".dat";
			InputStream charDataStream = Main.openResource( charDataFilename );
			if( charDataStream == null )
			{
				eof = true;
				continue;
			}
			DataInputStream charDataInput = new DataInputStream( charDataStream );
			
			//=============== begin char image ===============
			String charBitmapFilename = name + idx + ".pak";
			InputStream charImageStream = Main.openResource( charBitmapFilename );
			
			PakReader charImagePak = new PakReader( charImageStream, src );				
			try
			{
				// Each .dat holds a count byte, then count records of a two-byte char and three
				// signed bytes (x offset, y offset, advance), then a line height byte that
				// replaces any earlier one.
				int count = charDataInput.readUnsignedByte();
				
				int startOffset = 0, newCount = 0;
				// Later files append after the entries already loaded: 60 existing entries plus a
				// count of 20 grow every table to 80 and fill slots 60..79.
				if( chars != null )
				{
					startOffset = chars.length;
					newCount = startOffset + count;
				}
				else
				{
					newCount = count;
				}
				
				resizeTables( newCount );

				for( int k=0,os=startOffset ; k<count ; ++k,++os )
				{
					chars[os] = charDataInput.readChar();
					offsetX[os] = charDataInput.readByte();
					offsetY[os] = charDataInput.readByte();
					advances[os] = charDataInput.readByte();
					
					if( chars[os] == ' ' )
					{						
						spaceWidth = advances[os];
						continue;
					}
					
					// load character image
					ib img = charImagePak.load(""+k,false);
					glyphs[os] = img;
				}
				
				lineHeight = charDataInput.readByte();
			}
			catch( Exception ioe )
			{ 
				ioe.printStackTrace(); 
				return;
			}
			
			try 
			{
				charDataInput.close();
				charImageStream.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			
			++idx;
		}
		
		// Sorting runs once after all files are read, so entries from every file end up in one
		// ascending table.
		sortGlyphs();
	}

	private static void swapBytes( byte[] t, int n, int k )
	{
		byte b = t[ n ];
		t[n] = t[k];
		t[k] = b;
	}

	private static byte[] resizeBytes( byte[] t, int sizeLen )
	{
		byte[] t2 = new byte[ sizeLen ];
		if( t != null )
		{
			int len = Math.min( t.length , t2.length );
			System.arraycopy( t, 0 , t2, 0 , len );
		}
		return t2;
	}
	
	/**
	 * Replaces all five tables with arrays of sizeLen and copies the overlapping prefix; new slots
	 * start as 0 or null, and a smaller size cuts entries off the end.
	 */
	private void resizeTables( final int sizeLen )
	{
		char[] ot = chars;
		char[] t = new char[ sizeLen ];
		if( ot != null )
		{
			int len =  Math.min( ot.length , t.length );
			System.arraycopy( ot, 0 , t, 0 , len );
		}
		chars = t;
		
		// resize byte tables
		offsetX = resizeBytes( offsetX, sizeLen );
		offsetY = resizeBytes( offsetY, sizeLen );
		advances = resizeBytes( advances, sizeLen );
		
		ib[] igt = glyphs;
		ib[] igt2 = new ib[ sizeLen ];
		if( igt != null )
		{
			int igLen =  Math.min( igt.length , igt2.length );
			System.arraycopy( igt, 0 , igt2, 0 , igLen );
		}
		glyphs = igt2;
	}
	
	

	BitmapFont( final String name, int color )
	{
		this.color = color;
		// A color of 0 or more routes glyph images through an LruImageCache built with that color;
		// a negative color passes a null image source.
		ImageSource src = color >= 0 ? new LruImageCache( color, 256 , 0 ) : null;
		loadFont( name , src );
	}
	
	BitmapFont( String name )
	{
		this( name , -1 );
	}
	
	BitmapFont( final String name, ImageSource src )
	{
		loadFont( name , src );
	}
	
	// returns width of a string
	final int stringWidth( final String u )
	{
		return stringWidthRange( u , 0 , u.length() );
	}
	
	final int stringWidthRange( final String u, int offset, final int len )
	{
		// Example: with advances A=7 and B=8, spaceWidth 4 and spacing 1, "A B" measures 8 + 5 + 9
		// = 22.
		int width = 0;
		if( usesSystemFont )
		{
			width = com.jalrorel.sdk.android.i.a().a( u , offset , len );
		}
		else
		{
			int to = offset+len;
			for(int k=offset;k<to;++k)
			{
				char c = u.charAt( k );
				int os;
				if( c == ' ' )
				{
					// space	
					os = spaceWidth + spacing;
					width += os;
					continue;
				}
	
				int a = indexOfChar( c );
				if( a != -1 )
				{
					width += advances[ a ] + spacing;
				}
			}
		}
		return width;
	}
	

	// This code draw the passed string at the passed point on the Graphics
	final int drawString(com.jalrorel.sdk.android.ar g, final String u, int x, int y, int anchor )
	{
		return drawStringRange( g , u, 0 , u.length(), x, y, anchor );
	}

	// This code draw the passed string at the passed point on the Graphics
	final int drawStringRange(com.jalrorel.sdk.android.ar g, final String u, int offset, final int len, int x, int y, int anchor )
	{
		int w = 0;
		
		if( usesSystemFont )
		{
			if( (anchor&9) == 0 )
				anchor |= 4; // left
			
			if( (anchor&(32+64+2)) == 0 )
				anchor |= 16; // top

			if( (anchor&2) != 0 )
			{
				y -= getLineHeight()>>1;
				anchor = (anchor & ~2) | 16; // convert V_CENTER to TOP
			}
			
			g.a( color );
			try
			{
				g.a( u, offset, len, x, y, anchor );
			}
			catch( Exception e ) 
			{			
			}
		}
		else
		{
			// Anchor bits move the pen before drawing: bit 1 shifts x left by half the measured
			// width, bit 8 by the full width, bit 2 raises y by half the line height and 0x20 by
			// the whole of it. Example: a width of 40 at x=100 with bit 1 starts drawing at x=80.
			if( (anchor & 1) != 0 )
				x -= stringWidthRange( u , offset ,len ) >> 1;

			if( (anchor & 8) != 0 )
				x -= stringWidthRange( u , offset ,len );
			
			if( (anchor & 2) != 0 )
				y -= getLineHeight()>>1;
			
			if( (anchor & 0x20) != 0 )
				y -= getLineHeight();
				
			int startX = x;

			int to = offset+len;
			for(int k=offset;k<to;++k)
			{
				char c = u.charAt( k );
				int os;
				if( c == ' ' )
				{
					// space
					os = spaceWidth + spacing;
					x += os;
					continue;
				}
	
				int a = indexOfChar( c );
				if( a == -1 )
					continue;
	
				// With a null g, only x advances, so the call measures the string without drawing
				// it.
				if( g != null )
				{
					g.a( glyphs[ a ], x + offsetX[ a ], y + offsetY[ a ], 20 );
				}
	
				os = advances[ a ] + spacing;
				x += os;
			}
			// Returns the pen advance, which equals stringWidthRange for the same range.
			w = x - startX;
		}
		return w;
	}
	
	// sorts the tables by char so that indexOfChar can use binary search
	final void sortGlyphs()
	{		
		// Shell-sorts a copy of chars, with the gap halving down to 1. It then finds where each
		// sorted char now sits and swaps that slot with i across all five tables, so glyph and
		// metrics stay with their char. Example: {'b','a'} sorts to {'a','b'}; i=0 finds 'a' at 1
		// and swaps.
		char[] t = new char[ chars.length ];
		for( int i=0; i<t.length; ++i )
			t[i] = chars[i];
		
		final int gap = t.length >> 1;
		for( int g = gap; g > 0; g >>= 1 )
			for( int i = g; i < t.length; ++i )
			{
				char ta = t[i];
				int k = i - g;
				for( ; k >= 0 && t[k] > ta; k -= g )
					t[k + g] = t[k];
				t[k + g] = ta;
			}
		
		for( int i=0,ii=t.length; i<ii; ++i )
		{
			int k=-1;
			
			for( int n=0,nn=chars.length; n<nn; ++n )
			{
				if( chars[n] == t[i] )
				{
					k = n;
					break;
				}
			}
			
			// swap table entries
			{
				char cc = chars[i];
				chars[i] = chars[k];
				chars[k] = cc;
			}
			
			{
				ib igl = glyphs[i];
				glyphs[i] = glyphs[k];
				glyphs[k] = igl;
			}
			
			swapBytes( offsetX , i, k );
			swapBytes( offsetY , i, k );
			swapBytes( advances , i, k );
		}
	}
	
	final void addChar( char ch, ib igl, int offsetX, int offsetY, int advance )
	{
		// store the glyph under '^', reusing its slot if present
		int i = indexOfChar( '^' );
		if( i < 0 )
		{
			// append a new table entry
			i = chars.length;
			resizeTables( i+1 );
		}
		
		// offsetY and advance are cast to byte, so values outside -128..127 wrap.
		chars[i] = '^';
		this.offsetX[i] = 1;
		this.offsetY[i] = (byte)offsetY;
		this.advances[i] = (byte)advance;
		this.glyphs[i] = igl;		
	}
	
	final void shiftOffsetY(int by)
	{
		// The compound add narrows to byte, so a sum above 127 or below -128 wraps.
		for (int i = 0; i < offsetY.length; i++)
			offsetY[i] += by;
	}
	
	final void scaleOffsetY(int by, int delta)
	{
		for (int i = 0; i < offsetY.length; i++)
			offsetY[i] += Util.scale(by, 1);
	}
	
	final void setColor(int color)
	{
		this.color = color;
	}
	
	final int getLineHeight()
	{
		return usesSystemFont ? com.jalrorel.sdk.android.i.a().b() : lineHeight;
	}
	
	final void addOutline(int color)
	{
		// Each non-null glyph is rebuilt ext pixels larger on every side: the grabbed pixels are
		// recolored through an LruImageCache for color, dilated, shaded and dilated again.
		// Example: a 10×12 glyph becomes 18×20.
		for (int i=0; i<chars.length; i++)
		{
			ib src = glyphs[i];
			if (src == null) continue;
			 
			int width 	= src.b();
			int height 	= src.c();
			int ext		= 4;
			
			// prepare outline params
			int[] dilated = SpriteSheet.grab(src, ext);
			int[] bai = SpriteSheet.grab(src,ext); // buffer for a custom image
			
			int sw = width + (ext * 2);
			int sh = height + (ext * 2);
			
			new LruImageCache( color, 256, 0 ).filter( dilated );
			SpriteSheet.dilate( dilated , sw , sh, ext );
			SpriteSheet.shade(dilated, 1);
			SpriteSheet.dilate( dilated , sw , sh, ext );
			SpriteSheet.copy(dilated, bai);
			
			glyphs[i] = ib.a(dilated,sw,sh,true);
			
			// offsets compensate for the extra size of the image
			offsetX[i] -= ext;
			offsetY[i] -= ext;
			
			// Gives the busy screen a repaint after each glyph.
			Game.repaintWhileBusy();
		}
	}
}
