/*
 * A screen whose only built view, for command id 6, lists category names as check items, restores
 * earlier choices from the SUBSCRIBE_INFO record, and writes them back when the user confirms.
 * onCommand builds the view, and onMessage reacts to soft-key labels through a state switch.
 * saveSubscriptions and loadSubscriptions share one record layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen
{

	/**
	 * Created only by onCommand(6); saveSubscriptions assumes it already exists.
	 */
	private CheckListField subscribeList = null; 


	/**
	 * Records the id for resume, paintContent and onMessage; any id other than 6 builds nothing.
	 */
	public void onCommand(int id)
	{
		screenId = id;
		try{
			if(fonts== null){
				fonts =Fonts.getInstance();
			}
		}
		catch(Exception e){

		}

		switch (id){
		case 6:
			initSoftKeyBars();
			setTitle(Strings.get(323));
			try{
				setSoftKeyLabel(Strings.get(25), 1);
			}
			catch(Exception e){}

			// Shrinks the viewport by the footer height so the list stops above the footer.
			scroller.viewport =new Rect(0, scroller.viewport.y, scroller.viewport.width, scroller.viewport.height - footer.bounds.height);
			contentList = new ItemList(new Rect(scroller.viewport));
			// Kind 102 is not the single-choice kind, so several categories can be checked at
			// once.
			subscribeList = new CheckListField(this, null,  AppContext.getInstance().categoryNames, Config.LIST_X, scroller.viewport.y, scroller.viewport.height, 102);
			contentList.addItem(subscribeList);
			scroller.addItem(contentList);
			// The stored flags are applied by position, so flag j sets list item j.
			if(Storage.exists("SUBSCRIBE_INFO")){
				boolean[] subscribe = loadSubscriptions();
				for(int j=0; j<subscribe.length;j++){

					subscribeList.setItemChecked(j, subscribe[j]);
				}
			}

			((BaseScreen) AppContext.getInstance().current).setStatusText(statusText);
			break;
		}

	}
	
	
	public void resume()
	{
		super.resume();

		switch (screenId)
		{		


		// Turns the status line back on and pushes the current text to the active screen again.
		case 6:
			statusEnabled = true;
			((BaseScreen) AppContext.getInstance().current).setStatusText(statusText);
			break;
		}


	}

	public void pause()
	{
		super.pause();
	}

	public void onInit2()
	{

	}

	public void onTick(int arg0)
	{

	}

	public void loadState(int arg0, Hashtable arg1)
	{

	}

	/**
	 * Only the footer is painted here for view 6.
	 */
	public void paintContent(Graphics g){
		switch (screenId)
		{
			case 6:footer.paint(g);
	break;
		}
	}
	public boolean onKeyPressed(int keyCode, int gameAction){
		return false;

	}
	
	public void onData(int arg0, Object arg1)
	{

	}

	/**
	 * In state -1, label 25 saves the choices, sets pending and firstRun, and leaves the inner
	 * switch to reach back(). Label 200 saves the choices, shows a dialog and switches to state 3
	 * without leaving. In state 3, label 5 leads to back(); every other message returns.
	 */
	public void onMessage(String shortMsg)
	{
		super.onMessage(shortMsg);

		switch (screenId)    
		{
		
		case 6:

			switch(state){

			case -1:
				if(shortMsg.equals(Strings.get(25))){
					saveSubscriptions();
					AppContext.getInstance().pending=true;
					AppContext.getInstance().firstRun=true;
					break;
				}
				if(shortMsg.equals(Strings.get(200))){
					saveSubscriptions();
					AppContext.getInstance().pending=true;
					showDialog(Strings.get(204), Strings.get(326));
					setState(3);
					return;
				} 
				return;




			case 3:
				if(shortMsg.equals(Strings.get(5))){
					break;
				}
				return;
			default:
				return;

			}
			AppContext.getInstance().back();
			break;
		}
	}

	/**
	 * Reports a tap as the fire key code -5 to onKeyPressed, and always returns false.
	 */
	public boolean onPointerPressed(int x,int y){
		if(this.scroller !=null && SelectionList.isEnabled()){
			onKeyPressed(-5,0);
		}
		return false;
	}
	/**
	 * Record layout: an int count, that many booleans, an int n, and then n UTF strings holding
	 * the keys of the checked categories. For example, with four categories where 0 and 3 are
	 * checked, it writes 4, true false false true, 2, key0, key3.
	 */
	private void saveSubscriptions(){
		byte[] data = null;

		boolean[] subscribe = subscribeList.getCheckedStates();
		int subSize = subscribeList.getCheckedStates().length;
		Vector subscribeVector = new Vector();
		// Indexes subscribe by the length of categoryKeys, so the keys must line up with the list
		// items.
		for(int i =0; i<  AppContext.getInstance().categoryKeys.length; i++){
			if(subscribe[i]){
				subscribeVector.addElement( AppContext.getInstance().categoryKeys[i]);
			}
		}
		if(subscribeVector.size() != 0){

			int subSizeAct = subscribeVector.size();
			String[] subscribeAct = new String[subscribeVector.size()];
			for(int i=0; i<subscribeVector.size();i++){
				subscribeAct[i] = subscribeVector.elementAt(i).toString();
			}


			//write checked fields to data
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try
			{
				dos.writeInt(subSize);

				for(int i =0; i<subSize; i++){

					dos.writeBoolean(subscribeList.getCheckedStates()[i]);
				}

				//Länge einschreiben und alle Strings schreiben
				dos.writeInt(subSizeAct);
				for (int i=0; i<subscribeAct.length; i++) {
					dos.writeUTF(subscribeAct[i]);
				}

				//speichern
				data = bos.toByteArray();
				// try to create the storage
				boolean exists = Storage.exists("SUBSCRIBE_INFO");
				// An existing record is removed and recreated, so the new data replaces the old
				// contents instead of adding to them.
				if(exists){
					Storage.remove("SUBSCRIBE_INFO");
					Storage.create("SUBSCRIBE_INFO", 1);
					Storage.write(data, "SUBSCRIBE_INFO", 1);

				}else{
					Storage.create("SUBSCRIBE_INFO", 1);
					Storage.write(data, "SUBSCRIBE_INFO", 1);

				}




				bos.close(); 
				dos.close();

			}
			catch (IOException e)
			{
				//device error...
				return;
			}
		}else{
			// nothing selected: subscribe to the default categories
			subscribe[1] = true;
			subscribe[2] = true;
			subscribeVector.addElement("afp_entertainment");
			subscribeVector.addElement("afp_sport");

			int subSizeAct = subscribeVector.size();
			String[] subscribeAct = new String[subscribeVector.size()];
			for(int i=0; i<subscribeVector.size();i++){
				subscribeAct[i] = subscribeVector.elementAt(i).toString();
			}


			//write checked fields to data
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try
			{
				dos.writeInt(subSize);

				for(int i =0; i<subSize; i++){

					dos.writeBoolean(subscribe[i]);
				}

				//Länge einschreiben und alle Strings schreiben
				dos.writeInt(subSizeAct);
				for (int i=0; i<subscribeAct.length; i++) {
					dos.writeUTF(subscribeAct[i]);
				}

				//speichern
				data = bos.toByteArray();
				// try to create the storage
				boolean exists = Storage.exists("SUBSCRIBE_INFO");
				if(exists){
					Storage.remove("SUBSCRIBE_INFO");
					Storage.create("SUBSCRIBE_INFO", 1);
					Storage.write(data, "SUBSCRIBE_INFO", 1);

				}else{
					Storage.create("SUBSCRIBE_INFO", 1);
					Storage.write(data, "SUBSCRIBE_INFO", 1);

				}




				bos.close(); 
				dos.close();

			}
			catch (IOException e)
			{
				//device error...
				return;
			}



		}

	}

	/**
	 * Reads the layout written by saveSubscriptions and returns only the boolean flags. If the
	 * first int cannot be read, it returns an empty array; if the data ends partway, the flags
	 * read so far are kept and the rest stay false.
	 */
	private static boolean[] loadSubscriptions(){

		boolean[] subscribe = new boolean[0];
		String[] subscribeAct = null;

		byte data[] = Storage.read("SUBSCRIBE_INFO", 1);

		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			//Anzahl der gespeicherten Checkbox-Zustände
			int size = dis.readInt();
			subscribe = new boolean[size];

			for(int i=0; i<size;i++){
				subscribe[i] = dis.readBoolean();

			}


			//Anzahl gespeicherter subscriptions holen
			int subSize=dis.readInt();
			//Array für die Subscriptions
			subscribeAct = new String[subSize];
			//Subscriptions lesen
			for (int i=0; i<subscribeAct.length; i++) {
				subscribeAct[i]  = dis.readUTF() ;
			}


			bis.close();	
			dis.close();
		} 
		catch (EOFException e) {}

		catch (IOException e) {}

		return subscribe;

	}



}
