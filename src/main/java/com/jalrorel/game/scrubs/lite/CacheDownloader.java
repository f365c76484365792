/*
 * Downloads the graphics and sound archives and unpacks them under the app's folder in
 * Game.baseDir. run picks a graphics set from the screen width and asks the API hosts in turn for
 * a download URL. It streams that file to disk while setting Game.loadPercent from 0 to 50, then
 * extracts it, and does the same for sounds from 50 to 100. Any failure shows a dialog and returns
 * at once, so the marker files and the move to the next screen are reached only when both
 * downloads succeed.
 */
package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.aw;
import com.jalrorel.sdk.android.bp;
import com.jalrorel.sdk.android.gh;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

// downloads graphics resources to the phone
final class CacheDownloader implements Runnable {	
	public void run() {
		// determine graphics set needed for current screen size
		String path, set;
		// Widths up to 500 use the small set, up to 860 the medium set, and anything wider the big
		// set; for example, a width of 720 selects path "med" and folder "075".
		if (Game.screenWidth <= 500) { path = "small"; set = "05"; }
		else if (Game.screenWidth <= 860) { path = "med"; set = "075"; }
		else { path = "big"; set = "1"; }

		boolean ok = false; // set when the resources URL was fetched from the API
		String cacheDir = Game.baseDir; // folder where resources are downloaded to
	
		// if server is unreachable, show message and exit
		if( ! Game.isServerReachable() ) {
			Game.showDialog(Util.text("csh_error_connection"), Integer.MIN_VALUE, -1);
			return;
		}

		// fetch resources URL from API using hosts from the list
		String baseUrl = null;
		final String[] hosts = {"cdn.gamestudio.example", "wap.gamestudio.example"};
		gh http = null;
		DataInputStream ds;
		
		// Hosts are tried in order, and the first response body becomes baseUrl and sets ok. A
		// failure waits 100 ms and moves on; if every host fails, ok stays false and the fixed
		// fallback address is used.
		for( int i=0; i<hosts.length; ++i ) {
				System.out.println("connecting to: " + hosts[i]);
				try {
					http = (gh)bp.a("https://"+hosts[i]+"/external/api/cdn/?gid=234&pfm=a&ver=1&set=" + path);
					ds = http.b();
					byte[] data = Game.readAllBytes(ds);
					baseUrl = new String(data);
					System.out.println(baseUrl);
					ds.close();
					http.a();
					ok = true;
					break;
					
				} catch(Exception e) {
					// cycle to the next host if current one fails
					System.out.println("failed to fetch cache url: " + e.toString());
					Util.sleep(100L);
				}
		}

		// downloads resources from URL chosen
		try {
		
		// create folders for cache resources if needed
		File dir = new File(cacheDir, AppCtrl.context.getPackageName() + "/" + set), file;
		// mkdirs also creates the package folder that later sound and marker paths rely on.
		if( !dir.exists() ) dir.mkdirs();
		file = new File( dir.toString(), "/" + set + ".dat" );
		FileOutputStream out = new FileOutputStream( file );
		DataInputStream in;
		
		boolean finished;
		ByteArrayOutputStream baos;
		int contentLen, totalLen = 0;
		try {
			URL fileUrl;
			if (ok) fileUrl = new URL(baseUrl);
			else fileUrl = new URL("https://s3.amazonaws.com/example-res/234_a_" + path + "_v1_i0.dat");
			
			// getContentLength returns -1 when the size is unknown, which keeps the progress at 0
			// below.
			contentLen = fileUrl.openConnection().getContentLength();
			
			in = new DataInputStream( fileUrl.openStream() );
		} catch ( Exception e ) {
			
			// the download source is unavailable
			try { 
				System.out.println( e.toString() );
				Game.showDialog(Util.text("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}
			
			catch( Exception ex ) {
				ex.printStackTrace();
				Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
				return;
			}
		}
		
		// Each pass gathers up to 256 reads of up to 256 bytes into baos (about 64 KB) and then
		// writes it to the file. Reads after the end return -1, so finished only acts on the next
		// pass, which closes both streams and extracts.
		finished = false;
		while( true ) {

			try {
				
				if( !finished ) {
					try {
						byte[] buffer = new byte[256];
						baos = new ByteArrayOutputStream();
						
						for( int i = 0; i < buffer.length; i++ ) {
							int value = in.read(buffer);
							
							if( value != -1 )
								baos.write( buffer, 0, value );
							else
								finished = true;
						}
						
						totalLen += baos.size();
						// Progress fills the first half: 1,000,000 of 2,000,000 bytes gives
						// 1,000,000 × 100 / 2,000,000 / 2 = 25, and the long multiply keeps the
						// product from overflowing int.
						Game.loadPercent = contentLen > 0 ? (int) (totalLen * 100L / contentLen / 2) : 0;
					} catch ( Exception e ) {
						System.out.println( e.toString() );
						Game.showDialog(Util.text("csh_error_download"), Integer.MIN_VALUE, -1);
						return;
					}
				} else {
					out.close();
					in.close();
					// no API connection exists when the fallback URL was used
					if (http != null) http.a();
					Game.extractZip(dir.toString(), "/" + set + ".dat");
					break;
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
				return;
			}
			try { out.write( baos.toByteArray() );
				} catch ( Exception e ) {
				e.printStackTrace();
				Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
				return;
			}
			try { baos.close();
			} catch ( Exception e ) {
				System.out.println( e.toString() );
				Game.showDialog(Util.text("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}
		}
	
		// fetch sounds URL from API
		try {
			// The sound lookup uses a single host and no retry; a failure ends the run with a
			// connection error.
			http = (gh)bp.a("https://wap.gamestudio.example/external/api/cdn/?gid=234&pfm=a&ver=1&set=sounds");
			ds = http.b();
			byte[] data = Game.readAllBytes(ds);
			baseUrl = new String(data);
			System.out.println(baseUrl);
			ds.close();
			http.a();
			ok = true;
			
		} catch(Exception e) {
			// if there is no server connection, show message and exit
			Game.showDialog(Util.text("csh_error_connection"), Integer.MIN_VALUE, -1);
			return;
		}
		
		// downloads sound resources from URL fetched
		try {
		
		// create folders for cache resources if needed
		dir = new File(cacheDir, AppCtrl.context.getPackageName() + "/sounds");
		// mkdir is enough here because the package folder was made by the graphics step's mkdirs.
		if( !dir.exists() ) dir.mkdir();
		
		String soundsDir[] = { "match3", "pingpong", "race", "sosudi", "ukoli" };
		
		// All five sound subfolders exist before the archive is extracted into the sounds folder.
		for (int i=0; i<soundsDir.length; ++i) {
			file = new File(dir.toString(), "/" + soundsDir[i]);
			if( !file.exists() ) file.mkdir();
		}
		
		file = new File( dir.toString(), "/sounds.dat" );
		out = new FileOutputStream( file );
		
		try {
			
			URL fileUrl;		
			if (ok) fileUrl = new URL(baseUrl);
			else fileUrl = new URL("https://s3.amazonaws.com/example-res/234_a_sounds_v1_i0.dat");
			
			contentLen = fileUrl.openConnection().getContentLength();
			totalLen = 0;
			
			in = new DataInputStream( fileUrl.openStream() );
		} catch( Exception e ) {
			
			// the download source is unavailable
			try { 
				Game.showDialog(Util.text("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}
			
			catch( Exception ex ) {
				Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
				return;
			}
		}
		
		finished = false;
		while( true ) {
	
			try {
				
				if( !finished ) {
					try {
						byte[] buffer = new byte[256];
						baos = new ByteArrayOutputStream();
						
						for( int i = 0; i < buffer.length; i++ ) {
							int value = in.read(buffer);
							
							if( value != -1 )
								baos.write( buffer, 0, value );
							else
								finished = true;
						}
						
						totalLen += baos.size();
						// The same formula offset by 50 fills the second half and reaches 100 when
						// totalLen equals contentLen.
						Game.loadPercent = 50 + (contentLen > 0 ? (int) (totalLen * 100L / contentLen / 2) : 0);
					} catch ( Exception e ) {
						Game.showDialog(Util.text("csh_error_download"), Integer.MIN_VALUE, -1);
						return;
					}
				} else {
					out.close();
					in.close();
					http.a();
					Game.extractZip(dir.toString(), "/sounds.dat");
					break;
				}
				
			} catch(Exception e) {
				Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
				return;
			}
			
			try { out.write( baos.toByteArray() );
			} catch ( Exception e ) {
				Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
				return;
			}
			try { baos.close();
			} catch ( Exception e ) {
				Game.showDialog(Util.text("csh_error_download"), Integer.MIN_VALUE, -1);
				return;
			}
		}
	
		} catch ( Exception e ) {
			// notify the user in case of errors
			Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
			return;
		}
		
		} catch ( Exception e ) {
			// notify the user in case of errors
			e.printStackTrace();
			Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
			return;
		}
		
		// create markers files
		File markerfile = new File(cacheDir, AppCtrl.context.getPackageName() + "/" + Util.text("Csh_fl_name") );
		File nomedia = new File(cacheDir, AppCtrl.context.getPackageName() + "/.nomedia" );
		try {
			markerfile.createNewFile();
			nomedia.createNewFile();
		} catch (IOException e) {
			Game.showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
		}
		
		// reload and continue the game
		Util.commit();
		Game.endBusy();
		Game.loadSounds(null);
		if(Game.state == null) {
			aw.a(" ");
			Game.addingProfile = false;
			Game.goToScreen( 22 );
		} else {
			Game.showSoundQuestion();
		}

	}
}
