/*
 * Shows a centered logo while a background thread polls every 200 ms. After 2000 ms, or at once on
 * keys -6, -5 or 53, it stores a default subscription record if none exists and opens screen 3.
 * The loaderThread field is the stop flag shared by the key handlers and that thread, and clearing
 * it ends the loop. Separately, onData parses manifest bytes, compares their MIDlet-Version with
 * the installed one through versionNumber, and opens a dialog only when the received version is
 * higher.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** 
 * SplashLoader shows the logo for a short delay and then opens the home screen.
 *
 * <ul>
 *   <li>Saves default subscription info if none is stored yet</li>
 *   <li>Compares the received manifest version with the installed one
 *       and offers an update when it is newer</li>
 * </ul>
 */
public final class SplashLoader extends BaseScreen implements Runnable {

	/**
	 * The loader switches only once more than this many milliseconds have passed since
	 * construction.
	 */
	private long delayMillis = 2000;
    private long startTime = 0;

    private Image logo;
    
    private AppContext app;

    public Thread loaderThread;

    public Hashtable manifest = null;
    public SplashLoader() {

		startTime = System.currentTimeMillis();
		app = AppContext.getInstance();
		loaderThread = new Thread(this);
		loaderThread.start();
		
		
	}
    
    /**
     * Loads the logo and, if unset, the shared fonts; a failure getting the fonts is ignored.
     */
    public final void onCommand(int id) {

		logo =  Strings.getIcon(0);

		try {
			if(fonts==null){
				fonts=Fonts.getInstance();
			}
		} catch (Exception e) {
		}
    }

    public final void paintContent(Graphics g) {
		
		super.paintFill(g);
		
		g.drawImage(logo, ScreenInfo.screenWidth/2, AppContext.getInstance().getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
	}

    public final void run() {

		// The loop ends on timeout or when another call clears loaderThread. In the second case
		// this thread skips checkSubscription and only repaints.
		while (loaderThread != null) {
			if (System.currentTimeMillis() - startTime > delayMillis) {
				loaderThread = null;

					checkSubscription();
					break;
					
			} else {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}
		}

		if (app != null){
			app.repaint();
		}
    }
    
    /**
     * These keys cut the delay short; the method returns false for every key.
     */
    public final boolean onKeyPressed(int keyCode, int gameAction) {
        
        switch (keyCode) {
		
        		case -6 :
            	 case -5:
                 case 53:
                stopLoader();
                checkSubscription();
                break;
		}
		return false;
    }
    
    private void checkSubscription() {
			
		// The defaults are written only when no record exists, so stored choices are kept.
		if (!Storage.exists("SUBSCRIBE_INFO")) {
			
			
			saveSubscribeInfo();
		}
		
		AppContext.getInstance().showScreen(3);
		
    }
	
	/**
	 * Only stops the polling thread; no screen change follows from here.
	 */
	public final void onMessage(String message) {
        
     stopLoader();
    }
	private void stopLoader() {
		loaderThread = null;
	}

	public final void onFault(int id, Hashtable params) {
		

	}
    public final void onError(int errorCode) {
    	
    }
	
	public final void onData(byte[] manifestData) {
		

		// parse the manifest
		this.parseManifest(manifestData);
		
		// The lower-case key is needed because parseManifest lower-cases keys. A missing version,
		// including an empty table after a failed parse, clears the flag and returns without a
		// dialog.
		if (this.manifest.get("midlet-version") == null) {
			NewsApp.newsLoaded = false;
			return;
		}
		String newVersion = this.getManifestValue("MIDlet-Version").trim();

		MIDlet midlet = AppContext.getInstance().midlet;
		
		String oldVersion = midlet.getAppProperty("MIDlet-Version").trim();
		
		int oldNumber=versionNumber(oldVersion);
		int newNumber=versionNumber(newVersion);
		
		if(newNumber>oldNumber){
			NewsApp.newsLoaded = true;
			showDialog(Strings.get(204), Strings.get(221));
		
			dialogSoftKeyBar = new SoftKeyBar(this);
			try {
				dialogSoftKeyBar.setLabel(Strings.get(5), 0);
			} catch (Exception e) {}
			
			setState(0);
		}else{
			NewsApp.newsLoaded = false;
		}

	}

	// Major.Minor[.Micro] as one number, each part below 1000
	static int versionNumber(String version) {
		// Each of up to three dot-separated parts takes three decimal digits: "1.2" gives 1, then
		// 1002, then 1002000 with the missing part as zero, so "1.10" at 1010000 beats "1.9" at
		// 1009000. Later parts are ignored.
		int number = 0;
		int start = 0;
		for (int parts = 0; parts < 3; parts++) {
			int end = version.indexOf('.', start);
			if (end == -1) {
				end = version.length();
			}
			number *= 1000;
			if (start < end) {
				number += Integer.parseInt(version.substring(start, end));
			}
			start = end + 1;
		}
		return number;
	}

	private void parseManifest(byte[] data) {
		
		this.manifest = new Hashtable();
		
		// Any exception ends parsing silently and keeps the entries found so far; null data leaves
		// the table empty.
		try{
			boolean done = false;
		       
		       StringBuffer sb = new StringBuffer();   // toss data in here initially
		       
		       for (int i = 0;!done;i++) {
		          
		          // Running one index past the end lets the last line be stored even without a
		          // trailing newline.
		          if (i <= data.length) {
		        	  
		             if (i == data.length || data[i] == '\n') {

		                String s = sb.toString().trim();
		                
		                // not a comment
		                if (!s.startsWith("#")) {
		                   
		                   // not empty
		                   if (s.length() > 2 && s.indexOf(':') != -1) {
		                   
		                      // okay, split into key/value pairs and store in hashtable
		                      String key = s.substring(0,s.indexOf(':')).trim().toLowerCase();
		                      // Splitting at the first colon keeps any later colons in the value,
		                      // and a repeated key keeps its last value.
		                      String value = s.substring(s.indexOf(':')+1).trim();
		                      this.manifest.put(key,value);
		                   }
		                }
		                
		                // empty the buffer
		                sb.setLength(0);
		             }
		             else {
		                // Each byte becomes one char, so multi-byte characters are not decoded.
		                sb.append((char)data[i]);
		             }
		          }
		          else {
		             done = true;
		          }
		       }
		    }
		    catch (Exception e) {
		       		    	
		    }
	}

	private String getManifestValue(String key) {

	      String result = (String) this.manifest.get(key.toLowerCase());
	      if (result!=null) {
	         return result;
	      }
	      else {
	         return key;
	      }
	}

	public final void dispose() {
		
		loaderThread = null;
		app = null;
		logo=null;
		manifest=null;
	}

	public final boolean onPointerPressed(int x, int y) {
		return false;
	}

	private static void saveSubscribeInfo() {
		// Only categories 1 and 2 are on by default, and the fixed indexes need at least nine
		// category keys.
		boolean[] categories = new boolean[NewsApp.categoryKeys.length];
		categories[0] = false;
		categories[1] = true;
		categories[2] = true;
		categories[3] = false;
		categories[4] = false;
		categories[5] = false;
		categories[6] = false;
		categories[7] = false;
		categories[8] = false;
	     
			Vector subVector= new Vector();

			// check categories of subscriptions
			for (int i = 0; i < NewsApp.categoryKeys.length; i++) {
				if (categories[i]) {
					subVector.addElement(NewsApp.categoryKeys[i]);
				}
			}
		
		
		int numChannels = subVector.size();

		String[] cKeys = new String[subVector.size()];
		for (int i = 0; i < subVector.size(); i++) {
			cKeys[i] = subVector.elementAt(i).toString();
		}
       
		  //creating the file stream
		  ByteArrayOutputStream bos = new ByteArrayOutputStream();
		  DataOutputStream dos = new DataOutputStream(bos);

		  try{
			   // The record holds the total category count, one boolean per category, the count of
			   // subscribed categories, then each subscribed key as UTF. With nine keys and the
			   // defaults above that is 9, nine booleans, 2 and two strings.
			   dos.writeInt(NewsApp.categoryKeys.length);
			   //write checked or unchecked value in stream
			   for(int i = 0; i < NewsApp.categoryKeys.length; i++){
			          dos.writeBoolean(categories[i]);
			   }

			  //write number of channels(categories) in stream
			   dos.writeInt(numChannels);
			   //write the stringID(value to identify unique categories) in stream.
			   for(int i = 0; i < cKeys.length; i++){
			          dos.writeUTF(cKeys[i]);
			   }

			  //get the written bytes
			  byte[] objbytes = bos.toByteArray();
			  //delete old subscribedChannel !
			  if(Storage.exists("SUBSCRIBE_INFO")){
				  // Deleting before create leaves the record holding only the new bytes.
				  Storage.delete("SUBSCRIBE_INFO");
				//  create the new one !
				  Storage.create("SUBSCRIBE_INFO", 1);
				  //write file data in storage.
				  Storage.write(objbytes,"SUBSCRIBE_INFO",  1);
			  }else{
				  //create the file
				  Storage.create("SUBSCRIBE_INFO", 1);
				  //write file data in storage.
				  Storage.write(objbytes, "SUBSCRIBE_INFO", 1);
			  }
			   //close opened streams
			  bos.close();
			  dos.close();
		  }
		  catch(IOException e){}
		
	}
}
