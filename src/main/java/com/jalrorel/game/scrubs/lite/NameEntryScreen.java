package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.aw;

// Screen for entering custom player name
public final class NameEntryScreen {
	
	private int cursorRow = -1, cursorCol; // cursor coordinates
	private boolean cursorActive;
	
	// input variables
	String[] rows; // on-screen keyboard layout
	boolean freshText;
	int screenWidth, screenHeight;
	BitmapFont font;
	SpriteSheet painter;
	String inputText 	= "vkText"; // user entered text

	// movement of cursor in keyboard
	private void moveCursor (int xd, int yd) {
		cursorRow = Util.clamp( cursorRow + yd, 0  , rows.length - 1 );
		cursorCol = Util.clamp( cursorCol + xd, 0 , rows[ cursorRow ].length() - 1 );
		Game.resetFrameBudget();
	}
	
	// draws the screen and handles touches on the on-screen keyboard
	public final void paint( com.jalrorel.sdk.android.ar g ) {
		Game.drawFrame( g );
		
		// sprite sizes and panel dimensions
		int 
		envW = painter.width( 10 ),
		envH = painter.height( 10 ),
		charW = painter.width( 12 ),
		charH = painter.height( 12 ),
		menuW = charW * rows[0].length() + charW,
		menuH = charH * rows.length + envH,
		
		// menu screen coords
		menuY = ( screenHeight - menuH ) >> 1,
		nameMargin = envW << 2 ;
		
		// background & stretched Name panel
		int 
		nameW = ( screenWidth - nameMargin ),
		nameX = ( screenWidth - nameW ) >> 1 ,
		nameXw = nameX + nameW - envW;

		Game.drawPanel( g, ( screenWidth - menuW ) >> 1 , menuY, menuW, menuH, painter , 0 , false , false );
		for ( int i = nameX; i < nameXw; i++ )
			painter.draw( g, 10, i, menuY - ( envH >> 1 ), 0, 0 );
		painter.draw( g, 9, nameX, menuY - (envH >> 1), 0, 0 );
		painter.draw( g, 11, nameXw + envW - 1, menuY - (envH >> 1), 0, 0);

		// entered username
		font.drawString( g, inputText, nameX + ( nameW >> 1 ), menuY, 3 );
		
		// draw on-screen keyboard
		for ( int i = 0 ; i < rows.length; i++) {
			int rowLen = rows[i].length();
			int colX, rowY;

			colX = (( (screenWidth - menuW ) + charW ) >> 1 ) + ( ( rows[0].length() - rowLen ) * charW  >> 1 ) ;
			rowY = menuY + ( envH >> 1 );

			rowY += envH >> 2;
			
			for ( int j = 0 ; j< rowLen; j ++ ) {
				int x = colX + charW * j;
				int y = rowY + charH * i;
				
				if ( i == cursorRow && j == cursorCol && cursorActive )
					painter.draw( g, 13, x, y, 0 , 0 );
				else
					painter.draw( g, 12, x , y , 0 , 0 );
				
				// draw characters
				if ( rows[i].charAt(j) == '<' )
					// backspace icon
					painter.draw( g, 15 , x , y, 0 , 0 );
				else
					// character
					font.drawString( g , rows[i].substring(j, j+1) , ( x + ( charW >> 1 ) ),  y + ( charH >> 1 ), 3);
				
				// touch input
				if ( Game.touchPending && SpriteSheet.hit( x , y , charW , charH ) ) {
					cursorCol = j;
					cursorRow = i;
					Game.pendingInput = 16;
				}
			}
		}
		
		// disable confirmation while the name is empty, the placeholder or one of the default names
		boolean confirmDisabled = false;
		for (int i = 0; i < aw.d().length; i++)
			if (inputText.equals(aw.d()[i]) || inputText.equals(Util.text("Enter_Name")) || inputText.equals("")) confirmDisabled = true;
		
		// touch control buttons
		Game.handleTouchZones( g, confirmDisabled ? -1 : 0, Game.introPending ? -1 : 1 );
	}
	
	// game screen: handle user input OnKeyPress
	public final boolean update() {
		
		switch( Game.inputState ) {
			case 64:
				if (!Game.introPending) { Game.playSound("touch"); return true; }
			case 0 :
				cursorActive = false;
				Game.resetFrameBudget();
				break;
			case 1 :
				moveCursor( 0, -1 );
				break;
			case 2:
				moveCursor( 0, 1 );
				break;
			case 4 :
				moveCursor( -1, 0 );
				break;
			case 8:
				moveCursor( 1, 0 );
				break;
			case 16:
				
				// handle OnKeyDown for pressing characters on-screen keyboard
				cursorActive = true;
				Game.inputState = -1;
				Game.playSound("touch");
				if ( cursorRow < 0 ) { moveCursor( 0, 1 ); break; } // the first select only brings the cursor onto the keyboard
				char c = rows[ cursorRow ].charAt( cursorCol );
				
				if ( c == '<' ) {
					if ( inputText.equals( Util.text("Enter_Name") ) )
						inputText = "";
					else if ( inputText.length() > 0 )
						inputText = inputText.substring(0, inputText.length() - 1);
				} else {
					if ( c == '_' ) { // underscore symbol
						// a leading space is not allowed
						c = ( inputText.length() > 0 && !inputText.equals( Util.text("Enter_Name") ) ) ? ' ' : '^';
					}
					if ( inputText.length() < 20 ) { 
						if ( freshText ) {
							freshText = false;
							inputText = "";
						}
						if (c != '^') inputText += c;
					}
				}
				
				Game.resetFrameBudget();
				break;
			case 32: {
				Game.playSound("touch");
				
				if ( Game.addingProfile ) {
					aw.a(inputText);
					
					// reset save
					Game.resetSave();
					Game.state.set("score", 0);
					Game.state.save();
				
					Game.addingProfile = false;
				} else {
					String oldProfileId = Game.state.getProfileId();
					aw.b(inputText);
					
					if (!Game.introPending) {
						Game.saveAll();
					
						// erase saves stored under the previous name
						Util.deleteRecord("p_" + oldProfileId);
						Util.deleteRecord("c_" + oldProfileId);
						Util.deleteRecord("r_" + oldProfileId);

						if (Game.state.script != null) {
							for (int i = 0; i < Game.state.script.length; i++) {
								Util.deleteRecord("h" + i + "_" + oldProfileId);
								Util.deleteRecord("i" + i + "_" + oldProfileId);	
							}
						}
					}
					
				}
				
				if (Game.introPending) {
					Game.resetSave();
					Game.state.set("score", 0);
					Game.introPending = false;
					Game.state.save();
					
					Game.showSoundQuestion();
				}
				
				return true;
			}
		}
		
		return false;
	}
}
