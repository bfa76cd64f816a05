/*
 * Turns a serialized page description into an MIDP Form of text, images, input fields and
 * commands, then submits what the user entered. build reads the description, registers each input
 * under its field name and shows the form through AppContext.setScreen. When an OK command is
 * chosen, commandAction gathers the current input, expands the command's action parts, sends the
 * label and non-empty field values to the store, commits, and pops the screen; Cancel only pops.
 * One instance is reused, so build resets its tables each time.
 */
package app.pages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public class JumpPage implements Page, CommandListener {
	private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	private Hashtable commandParams = new Hashtable();
	private int recordId;
	private int slot;
	private Form form;
	private Hashtable fields = new Hashtable();
	private Hashtable choices = new Hashtable();
	
	/**
	 * Registers a fresh instance under the given code; the private constructor makes this the only
	 * way to create one.
	 */
	public static void open(int id) {
		AppContext.registerPage(id, new JumpPage());
	}
	
	private JumpPage() { }
	
	/**
	 * Reads the leading UTF string of a description slice, the same one build skips; an unreadable
	 * slice yields Info.
	 */
	public String readString(byte[] raw, int offs, int len) {
		try {
			return AppContext.streamOf(raw, offs, len).readUTF();
		} catch(IOException e) {
			return "Info";
		}
	}

	/**
	 * Expected layout: a UTF string and a short, both skipped, then a part-count byte, then each
	 * part as a kind byte plus its data. Kinds 1 (image) and 2 (text) have no field name, and
	 * every other kind starts with a UTF name. Any IOException abandons the build, and the form is
	 * not shown.
	 */
	public void build(int id, int recId, int slot, byte[] raw, int offs, int len)  {
		Log.write(this, "JumpPage for " + id + "," + recId + "," +slot);
		choices.clear();
		commandParams.clear();
		fields.clear();
		
		this.recordId = recId;
		this.slot = slot;
        try {
			form = new Form(null);
			DataInputStream in = AppContext.streamOf(raw, offs, len);
			in.readUTF();
			in.readShort();
	        final byte nparts = in.readByte();
	        int nh = 0;
	        for (int n = 0; n < nparts; n++) {
	        	final byte kind = in.readByte();
	    		if(kind == 2) {
	    			form.append(in.readUTF());
	    		}
	    		else if (kind == 1) {
	    			byte at = in.readByte();
	    			short datalen = in.readShort();
	    			byte[] data = new byte[datalen];
	    			in.readFully(data, 0, datalen);
	    			
	    			Image im = Image.createImage(data, 0, datalen);
	    			// Alignment byte 3 gives right, 2 gives center, and any other value gives
	    			// left.
	    			ImageItem item = new ImageItem(null, im, at == 3 ? ImageItem.LAYOUT_RIGHT : at == 2 ? ImageItem.LAYOUT_CENTER :  ImageItem.LAYOUT_LEFT, null);
					form.append(item);
	    		}
	    		else {
	    			String fname = in.readUTF();
	    			if(kind == 7) {
	    				byte mask = in.readByte();
	    				// Bit 0 of mask gates the label and bit 1 the initial text; for example,
	    				// mask 2 reads only the text.
	    				boolean hasLabel = (mask &1) == 1;
	    				boolean hasText = (mask & 2) == 2;
	    				String label = hasLabel ? in.readUTF() : null;
	    				String text = hasText ? in.readUTF() : null;
	    				byte constraints = in.readByte();
	    				// Both are read as signed bytes, so maxSize is at most 127.
	    				byte maxSize = in.readByte();
	    				
	    				TextField t = new TextField(label, text, maxSize, constraints);
	    				fields.put(fname, t);
	    				form.append(t);
	    			}
	    			else if(kind == 3) {
	    				TextField t = new TextField(null, null, 32, TextField.ANY);
	    				fields.put(fname, t);
	    				form.append(t);
	    			}
	    			else if(kind == 4) {
	    				// A one-entry MULTIPLE group acts as a checkbox, which collectValues
	    				// reports as T or F.
	    				ChoiceGroup group = new ChoiceGroup(null, Choice.MULTIPLE);
	    				fields.put(fname, group);
	    				String msg = in.readUTF();
	    				boolean value = in.readBoolean();
	    				group.append(msg, null);
	    				group.setSelectedIndex(0, value);
	    				form.append(group);
	    			}
	    			else if(kind == 6) {
	    				// The part name becomes the command label; commands are not stored in
	    				// fields, so they contribute no value.
	    				Command c = new Command(fname, Command.OK, 1);
	    				int cparam = in.readByte();
	    				// The action parts are kept for substitute, where a part starting with NUL
	    				// names a field.
	    				String[] actions = new String[cparam];
	    				for(int na = 0; na < cparam; na++) {
	    					actions[na] = in.readUTF(); 
	    				}
	    				commandParams.put(c, actions);
    					form.addCommand(c);
	    			}
	    			else {
	    				// Any other kind is an exclusive choice; each entry's value is kept in
	    				// choices under name plus index, so field size, entry 2 gives key size2.
	    				ChoiceGroup group = new ChoiceGroup(null, Choice.EXCLUSIVE);
	    				fields.put(fname, group);
	    				byte count = in.readByte();
	    				byte selected = in.readByte();
	    				for(int index = 0; index < count; index++) {
		    				String msg = in.readUTF();
		    				String value = in.readUTF();
		    				group.append(msg, null);
		    				choices.put(fname + "" + index, value);
		    			}
	    				group.setSelectedIndex(selected, true);
	    				form.append(group);
	    			}
	    		}
	        }
	        // Ensures there is at least one OK command; its single empty action part expands to an
	        // empty string.
	        if(commandParams.size() == 0) {
	        	Command c = new Command("Continue", Command.OK, 1);
	        	commandParams.put(c, new String[] {""});
	        	form.addCommand(c);
	        }
	        form.setCommandListener(this);
			// Cancel is not in commandParams, so commandAction only pops the screen for it.
			form.addCommand(cancelCommand);

	        // Paired with the popScreen at the end of commandAction.
	        AppContext.setScreen(form);
		} catch(IOException e) {
        }
	}
	
	/**
	 * Maps each field name to a string: text fields give their text, checkbox groups give T or F,
	 * and exclusive groups give the stored value of the selected entry.
	 */
	private Hashtable collectValues() {
		Hashtable map = new Hashtable(fields.size());
        for(Enumeration e = fields.keys(); e.hasMoreElements();) {
        	final String name = (String)e.nextElement();
        	String value = null;
        	Object datum = fields.get(name);
        	if(datum instanceof TextField) {
        		value = ((TextField)datum).getString();
        	}
        	else {
        		ChoiceGroup cg = (ChoiceGroup)datum;
        		int si = cg.getSelectedIndex();
        		// getSelectedIndex returns -1 for a MULTIPLE group, and only the checkbox kind
        		// creates one.
        		if(si == -1) {
        			value = cg.isSelected(0) ? "T" : "F";
        		}
        		else {
	        		value = (String)choices.get(name + "" + si);
        		}
        	}
        	map.put(name, value);
        }
        return map;
	}
	
	public void commandAction(Command c, Displayable d) {
        byte[] ncomm = null;
        String[] cparams = (String[])commandParams.get(c);
		if(null != cparams) {
			Hashtable fieldValues = collectValues();
			String action = substitute(cparams, fieldValues);
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bo);

				// Message layout: the marker string, the command label, then name/value pairs in
				// Hashtable order, which is not fixed.
				out.writeUTF("_action");
				out.writeUTF(c.getLabel());
				for(Enumeration e = fieldValues.keys(); e.hasMoreElements();) {
					String key = (String)e.nextElement();
					String value = (String)fieldValues.get(key);
					// Empty values are left out, so an empty text field sends nothing.
					if(value.length() > 0) {
						out.writeUTF(key);
						out.writeUTF(value);
					}
				}
				ncomm = bo.toByteArray();
			}
			catch(IOException e) {
				//never happens
			}
			// recordId and slot come from the last build call; commit runs right after send and
			// before navigate.
			AppContext.store.send((short)2, this.recordId, slot, ncomm);
			AppContext.store.commit();
			navigate(action);
		}		   
		// Runs for every command, including Cancel, and undoes the setScreen from build.
		AppContext.popScreen();
	}	
	
	private void navigate(String action) {
		AppContext.isLoading(action);
	}
	
	/**
	 * Joins the parts in order: empty parts are skipped, a part starting with NUL is replaced by
	 * that field's value (or nothing if absent), and others are copied. For example, "id=" and
	 * NUL+"name" with name Bob give id=Bob.
	 */
	private static final String substitute(String[] src, Hashtable values) {
		StringBuffer result = new StringBuffer();
		for(int n = 0; n < src.length; n++) {
			String part = src[n];
			if(part.length() > 0) {
				if(part.startsWith("\000")) {
					String value = (String)values.get(part.substring(1));
					if(null != value) {
						result.append(value);
					}
				}
				else {
					result.append(part);
				}
			}
		}
		return result.toString();
	}

}
