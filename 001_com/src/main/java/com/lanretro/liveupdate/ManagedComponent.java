/*
 * Base type for anything the manager can update. It carries identity fields, the installed
 * sequence number, a patch folder and an enabled flag, and leaves installation to applyPatch.
 * runSession skips disabled components and calls applyPatch with the downloaded product name, the
 * new sequence number and the working folder.
 */
package com.lanretro.liveupdate;

import android.content.Context;

public abstract class ManagedComponent {
	
	public abstract boolean applyPatch( Context context,String downloadedProductID,long sequenceNumber,String path );
	

		
	private String version;
	/**
	 * Language defaults to English and takes part in equality, so two components differing only in
	 * language are kept as separate entries.
	 */
	private String language = "English";
	private String productName;
	private String productId;
	private long sequenceNumber;
	private String patchFolder;
	private boolean enabled = true;
	

	public final String getVersion() {
		return version;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}
	
	public final String getProductName() {
		return productName;
	}

	public final void setProductName(String productName) {
		this.productName = productName;
	}
	
	public final String getProductId() {
		return productId;
	}

	public final void setProductId( String productId) {
		this.productId = productId;
	}
	
	public final long getSequenceNumber() {
		return sequenceNumber;
	}

	public final void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	
	public final String getPatchFolder() {
		return patchFolder;
	}

	public final void setPatchFolder(String patchFolder) {
		this.patchFolder = patchFolder;
	}
	

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Two components match only when productName, language and productId are all non-null and
	 * equal; version, sequence number, folder and enabled flag are ignored. addComponent relies on
	 * this to replace an existing entry.
	 */
	@Override
	public boolean equals(Object other) {
		if ( other != null && other instanceof ManagedComponent ) {
			ManagedComponent o = (ManagedComponent)other;
			
			return (productName != null
					&& productName.equals( o.productName )
					&& language != null
					&& language.equals( o.language ) && 
					productId != null &&
					productId.equals( o.productId ) );
		}
		
		return false;
	}
	
	
}
