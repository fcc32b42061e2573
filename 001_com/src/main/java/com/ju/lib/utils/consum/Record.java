/*
 * Holds one named timing run: a mutable start stamp and the segments recorded since then, each a
 * duration plus the objects logged with it.
 */
package com.ju.lib.utils.consum;

import java.util.ArrayList;
import java.util.List;

public class Record{

	public long startStamp;
	
	
	
	public List<ConsumeEntity> list;
	
	public Record(long stmap){
		startStamp = stmap;
		list = new ArrayList<Record.ConsumeEntity>();
	}
	
	public void add(ConsumeEntity ce){
		list.add(ce);
	}

	public void updateStartStamp(long stamp) {
		synchronized(this){
			startStamp = stamp;
		}
	}
	
	
	public static class ConsumeEntity{
		public long duration;
		public List<Object> list;
		public ConsumeEntity(long duration,List<Object> objs){
			this.duration = duration;
			this.list = objs;
		}
	}
}
