/*
 * Counters for a sync run, split by entity (events, categories), then by side (local, remote),
 * then by operation (inserts, updates, deletes). The add methods merge another instance's counts
 * field by field into this one. addToAndroidStat folds the local and remote counts of an entity
 * into the framework's android.content.SyncStats.
 */
package com.pelsania.sync;

import com.pelsania.common.utils.LogMapUtils;

public class SyncerStat 
{
	public EntityStat events = new EntityStat();
	public EntityStat categories = new EntityStat();
	
	
	public SyncerStat()
	{
	}
	
	public class EntityStat 
	{
		public SyncStats local = new SyncStats();
		public SyncStats remote = new SyncStats();
		/**
		 * Not merged by add and not printed by toString; it is set and read only through its
		 * accessors.
		 */
		private boolean fullSync = false;
		
		public class SyncStats 
		{
			public int numInserts;
			public int numUpdates;
			public int numDeletes;
			
			public String toString() 
			{
				// Counts are printed in insert/update/delete order, for example 3 inserts, 1
				// update and 0 deletes print as "3/1/0".
				return numInserts + "/" + numUpdates + "/" + numDeletes;
			}
			
			public void add(SyncStats other)
			{
				this.numInserts += other.numInserts;
				this.numUpdates += other.numUpdates;
				this.numDeletes += other.numDeletes;
			}
		}
		
		public String toString() 
		{
			return "local " + local + " remote " + remote;
		}
		
		public int getInsertCount() {
			return local.numInserts + remote.numInserts;
		}
		
		public int getUpdateCount() {
			return local.numUpdates + remote.numUpdates;
		}
		
		public int getDeleteCount() {
			return local.numDeletes + remote.numDeletes;
		}
		
		/**
		 * Adds to the target instead of assigning, so several entities can accumulate into one
		 * Android object; local 2 plus remote 3 inserts adds 5.
		 */
		public void addToAndroidStat(android.content.SyncStats androidStat)
		{
			androidStat.numInserts	+= getInsertCount();
			androidStat.numUpdates	+= getUpdateCount();
			androidStat.numDeletes	+= getDeleteCount();
		}

		public boolean isFullSync() {
			return fullSync;
		}

		public void setFullSync(boolean fullSync) {
			this.fullSync = fullSync;
		}

		public void add(EntityStat other) {
			this.local.add(other.local);
			this.remote.add(other.remote);
		}
		
	}

	
	public void add(SyncerStat other)
	{
		this.events.add(other.events);
		this.categories.add(other.categories);
	}
	
	
	/**
	 * toString builds its text through this map.
	 */
	LogMapUtils.LogMap toDebugMap()
	{
		LogMapUtils.LogMap debugMap = new LogMapUtils.LogMap();
		debugMap.put("events", events.toString());
		debugMap.put("categories", categories.toString());
		return debugMap;
	}
	
	public String toString() 
	{
		return toDebugMap().toString();
	}
	
}
