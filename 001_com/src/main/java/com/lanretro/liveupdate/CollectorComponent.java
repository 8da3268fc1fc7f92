/*
 * Wraps the Collector library as an updatable component. The constructor copies the sequence
 * number and identifiers from Collector and disables the component when Collector reports it is
 * not enabled, so runSession skips it. applyPatch hands the downloaded folder to
 * Collector.doUpdate.
 */
package com.lanretro.liveupdate;

import android.content.Context;
import android.util.Log;

import com.lanretro.ncwproxy.smrs.collector.Collector;

public final class CollectorComponent extends ManagedComponent {
	
	public CollectorComponent( Context context ) {
		super.setSequenceNumber( Collector.getSequenceNumber( context.getApplicationContext() ));
		
		super.setProductName(Collector.getProductID() );
		super.setProductId(Collector.getVersion());
		
		if ( !Collector.isEnable( context.getApplicationContext() ) ) {
			super.setEnabled(false);
		}
	}
	
	@Override
	public final boolean applyPatch(  Context context, String downloadedProductID,long sequenceNumber,String path )  {
		Log.d("CollectorComponent","The patchFolder is "+path);
		
		Log.d("CollectorComponent","Collector update itself");
		Log.d("CollectorComponent","Old sequenceNo is "+Collector.getSequenceNumber( context.getApplicationContext() ));
		Log.d("CollectorComponent","New sequenceNo is "+sequenceNumber);
		
		Collector.doUpdate( context, downloadedProductID,  sequenceNumber,path);
		
		// The sequence number is read back from Collector after doUpdate, so the component holds
		// what Collector now reports rather than the downloaded value; an exception from doUpdate
		// reaches runSession's inner catch and counts as a failed patch.
		super.setSequenceNumber( Collector.getSequenceNumber( context.getApplicationContext() ) );
		
		return true;
	}

	
	
}
