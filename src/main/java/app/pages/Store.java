/*
 * Declares the persistence operations the pages use: longs keyed by a short and an int, records
 * and strings by id, and message sending, with flush and commit called after writes.
 */
package app.pages;

public interface Store { 
	public void putLong(short key, int date, long value);
	
	public long getLong(short key, int date, long defaultValue);
	
	public void flush();
	
	public Record getRecord(int id);
	
	public String getString(int id);
	
	public void putRecord(int id, Record r, int index);
	
	public void setRecord(int id, Record r);
	
    public void send(short key1, int date, int key2, byte[] cargo);

    public void commit();

}
