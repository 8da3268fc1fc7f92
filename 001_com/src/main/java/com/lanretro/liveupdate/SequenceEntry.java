package com.lanretro.liveupdate;

/**
 * One item entry parsed from a tri file.
 */
final class SequenceEntry 
{		
	   /**
	    * Each field stays null until its key line is read; all three are kept as raw strings.
	    */
	   public String fileName;
	   public String sequenceType;
	   public String sequenceNumber;		
}
