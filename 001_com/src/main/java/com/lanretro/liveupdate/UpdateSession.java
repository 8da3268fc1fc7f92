package com.lanretro.liveupdate;

import android.content.Context;
import android.util.Log;

import com.lanretro.liveupdate.util.LiveUpdateDeviceUtils;
import com.lanretro.liveupdate.security.SecurityVerifier;
import com.lanretro.monitor.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runs one update: downloads the zipped tri catalog, verifies it, picks its newest entry, then
 * downloads, verifies and unzips that package. dateChecked persists across applyUpdate calls;
 * stage, errorMessage and sequenceNumber do not.
 */
public final class UpdateSession {
	
	// Progress
    private int timeoutMillis = 30000;
    /**
     * Percentage applied to stage. With the default 0, every reported progress equals
     * progressOffset.
     */
    private int progressScale = 0;
    /**
     * Moves through 0, 5, 10 and 100 in applyUpdate. Byte-level download progress is only reported
     * once it reaches 10.
     */
    private int stage = 0;
    private int progressOffset = 0;
    private String lastProgressMessage = null;
    private int progress = 0;
    
    /** Pertinent error or status message from the last action. */
    private String errorMessage;
    /** The last-known progress listener for this session.
     *  This member is accessed concurrently. You must grab an exclusive lock before accessing it! */
    private UpdateListener progressListener;
    /** Sequence number of the newly-downloaded component. */
    private Long sequenceNumber = null;
    
    /** Lock for the progress listener. */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private Lock writeLock = rwLock.writeLock();
    
    /** True if the session was canceled by the user. */
    private boolean cancelled = false;
    
    private Context context = null;
   
    private SecurityVerifier verifier = null;
    /** Last verification (security) status; 0 means no error. */
    private int securityStatus = 0;
    
    // status text
    private String statusText = null;   
    /**
     * Makes the server Date header be recorded at most once per session.
     */
    private boolean dateChecked = false;
    
    /**
     * Prepare an update session object.
     */
    public UpdateSession(Context ctx, boolean enableSecCheck) {
    	context = ctx;
    	
    	verifier = new SecurityVerifier();
    	verifier.setSecurityEnabled(enableSecCheck);
    	// This status is only logged here; applyUpdate replaces it with the result of loading
    	// guard data.
    	securityStatus = verifier.init();
    	LiveUpdateDeviceUtils.logDebug("Complete initializing LUSecurity: "+securityStatus);
    }
    
    
    // ---------- SETTERS AND GETTERS ----------
    
    /**
     * Set the progress offset for this session. This number will be added to
     * any progress updates that are passed to the progress listener.<br>
     * <i>Default is 0.</i>
     */
    public final void setProgressOffset(int v) {
    	progressOffset = v;
    }
    
    /**
     * Set the progress scale for this session. The value can range from 0-100,
     * and is used to adjust the way the raw progress value is applied. 100 is a
     * 1:1 ratio. Smaller values mean a lower ratio.<br>
     * <i>Default is 0.</i>
     */
    public final void setProgressScale(int v) {
    	progressScale = v;
    }
    
    /**
     * Set the listener to be notified when progress has been made in this
     * session.<br>
     * Thread-safe.
     */
    public final void setProgressListener(UpdateListener v) {
    	// Shares the lock with the callback paths, so the listener cannot change between their
    	// null check and the call.
    	writeLock.lock();
    	
    	progressListener = v;
    	
    	writeLock.unlock();
    }
    
    /**
     * Get the error message describing any problem that may have occurred after
     * an attempt to update or download. A value of <code>null</code> means no
     * error occurred.
     */
    public final String getErrorMessage() {
    	return errorMessage;
    }
    
    /**
     * Get the sequence number of the newly-downloaded component. A value of <code>null</code>
     * means that the sequence number has not been retrieved.
     */
    public final Long getSequenceNumber() {
    	return sequenceNumber;
    }
    
    /**
     * Get status text for this session.
     */
    
    public final String getStatusText() {
    	return statusText;
    }
    
    
    // ---------- PRIVATE METHODS ----------
    
    /**
     * Report progress to the progress listener.
     * Thread-safe.
     */
    private void reportProgress(String msg) {
    	writeLock.lock();
    	
    	if (progressListener != null) {
    		// Calculate the raw progress.
    		progress = progressOffset + (stage * progressScale / 100);
    		progressListener.onProgress(progress, msg);
    		
    		// A null message still triggers a callback but keeps the previous message.
    		if (msg != null) lastProgressMessage = msg;
    	}
    	
    	writeLock.unlock();
    }
    
    /**
     * Download a file whose URL is given.
     * @throws LiveUpdateException
     */
    private UpdateStatus downloadFile(String path, String url) throws LiveUpdateException {
    	Log.i("LiveUpdate", "Downloading: " + url);
    	
    	try {
    		URL u = new URL(url);
    		URLConnection conn = u.openConnection();
        	conn.setConnectTimeout(timeoutMillis);
        	conn.setReadTimeout(timeoutMillis);
    		
    		//check date header only once
    		if (!dateChecked){    			
    			String dateStr = conn.getHeaderField("Date");
    			if((dateStr != null) && (!dateStr.equals(""))){    				
    				// US symbols keep day and month names parsing in English whatever the device
    				// locale.
    				SimpleDateFormat formatter = new SimpleDateFormat("EEE,d MMM yyyy hh:mm:ss 'GMT'", new DateFormatSymbols(Locale.US));
    				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));    				
    				try {
    					Date date = formatter.parse(dateStr);
    					// Formatted in the device's default time zone as an eight-digit yyyyMMdd
    					// string.
    					String serverTime = new SimpleDateFormat("yyyyMMdd").format(date);
    					if(!serverTime.equals("")){
    						LiveupdateManager.getInstance().saveServerTime(context, serverTime);
    					}
					} catch (ParseException e) {
						LiveUpdateDeviceUtils.logDebug(e.toString());
					}       			
    			}
    			
        		// Set even when the header was absent or unparsable, so later downloads do not
        		// retry it.
        		dateChecked = true;
        	}
    		
        	// For HTTP, a missing resource surfaces here as FileNotFoundException, which the catch
        	// maps to a not-found status.
        	InputStream is = conn.getInputStream();
        	// -1 when the server sends no length; byte-level progress is then skipped.
        	int length = conn.getContentLength();
        	LiveUpdateDeviceUtils.logDebug("Successfully opens network input stream");
        	
        	File savePath = new File(path);
        	FileOutputStream os = new FileOutputStream(savePath);
        	
        	byte[] buffer = new byte[8192];
        	int bytesRead = 0;
        	int bytes = 0;
    		int lastBytes = 0;
        	while (true) {
        		// Read and write the file and report the download progress directly to the listener.
        		
        		int byteCount = is.read(buffer);
        		if (byteCount == -1) break;
        		
        		os.write(buffer, 0, byteCount);
        		
        		bytesRead += byteCount;
 
        		// Checked after each chunk is written, so a cancelled download leaves a partial
        		// file on disk.
        		if (cancelled) {
        			is.close();
            		os.close();
            		
        			errorMessage = "User canceled the session";
        			return UpdateStatus.EES_ABORT;
        		}
        		
        		int tenth;
        		writeLock.lock();
        		// Fires only after the catalog is verified and each time at least 5 more percent
        		// has arrived, limiting listener traffic.
        		if (progressListener != null && stage >= 10 && length > 0 && (bytes = bytesRead * 100 / length) >= (lastBytes + 5)) {
        			// Map the download percentage onto the range above the first 10% of the scale.
        			double d = progressScale * 0.9 * (double) bytes / 100.0D;
        			// Download fills the scale above its first tenth, e.g. scale 80, offset 0, 50%
        			// read: d = 80*0.9*0.5 = 36, so 0 + 8 + 36 = 44.
        			tenth = (int)(progressOffset + (progressScale / 10) + d);
        			lastBytes = bytes;
        			progressListener.onProgress(tenth, null);
        		}
        		writeLock.unlock();
        	}
        	
        	is.close();
        	os.close();
    	}
    	catch (MalformedURLException ex) {
    		throw new LiveUpdateException(ex);
    	}
    	catch (IOException ex) {
    		Log.i("LiveUpdate", "Failed to download with error: " + ex.getMessage());
			Log.i("LiveUpdate", "Cause: " + ex.getClass().getName());
    		errorMessage = ex.getLocalizedMessage();
    		
			// Network-level failures get their own status so callers can tell them from missing
			// files.
			if (ex instanceof SocketException
					|| ex instanceof SocketTimeoutException
					|| ex instanceof UnknownHostException
					) 
				return UpdateStatus.EES_CONNECT_FAILURE;
    		else if (ex instanceof java.io.FileNotFoundException) {
				// Not-found is split by URL suffix: the catalog archive versus the content
				// package.
				if (url.toLowerCase().endsWith( "_livetri.zip" ) )
					return UpdateStatus.EES_TRI_FILE_NOT_FOUND;
				else
					return UpdateStatus.EES_CONTENT_FILE_NOT_FOUND;
			}
    		else {	
    			LiveUpdateDeviceUtils.logDebug(ex.toString());
    			return UpdateStatus.EES_DOWNLOAD_ERROR;
    		}
    	}

    	return UpdateStatus.OK;
    }
    
    /**
     * Download a file described in <code>forComponent</code> to <code>destinationDir</code>,
     * fetching the URL data from <code>catalogUrl</code>.<br>
     * <i>This method blocks.</i>
     * @throws LiveUpdateException
     */
    public final UpdateStatus applyUpdate(
    		ManagedComponent forComponent, String catalogUrl, String destinationDir)
    				throws LiveUpdateException {
    	// Reset on every call so results of an earlier run are not reported.
    	stage = 0;
    	errorMessage = null;
    	sequenceNumber = null;
    	
    	String fileName = null;
    	String prodName = forComponent.getProductName();
    	String prodId = forComponent.getProductId();
    	String lang = forComponent.getLanguage();
    	if (prodName != null && lang != null && prodId != null) {
    		// Underscore and space are escaped so the "_" separators stay unambiguous. For
    		// example, product "My_App", id "1", language "EN" gives "my$5fapp_1_en_livetri.zip".
    		prodName = prodName.toLowerCase().replace("_", "$5f").replace(" ", "$20");
			StringBuffer sb = new StringBuffer(prodName);
			sb.append("_").append(prodId.toLowerCase())
				.append("_").append(lang.toLowerCase()).append("_livetri.zip");
			fileName = sb.toString();
    	}
    	
    	// destinationDir is concatenated directly, so callers pass it with a trailing separator.
    	final String triFilePath = destinationDir + fileName;
    	
    	stage = 5;
    	reportProgress(context.getString(R.string.liveupdate_download_catalog));
    	
    	// Append a forward slash to the base URL, if one is not already present.
    	if (!catalogUrl.endsWith("/")) {
    		catalogUrl = catalogUrl + "/";
    	}
    	
    	// Download tri file
    	UpdateStatus updateStatus = downloadFile(triFilePath, catalogUrl + fileName);
    	LiveUpdateDeviceUtils.logDebug("Download TRI file completes....");
    	reportProgress(context.getString(R.string.liveupdate_process_update));
    	
    	if( UpdateStatus.OK == updateStatus )
    	{
    		// unzip entries of zipped tri package to destinationdir
    		if( !unzipArchive(triFilePath, destinationDir) )
    		{
    			updateStatus = UpdateStatus.EES_UNABLE_TO_UNZIP_TRI_FILE;
    		}
    		else {
    			LiveUpdateDeviceUtils.logDebug("Unzip tri file success! Start verifying it...");

				// Load the .grd/.sig pairs from the destination directory
				securityStatus = verifier.loadFromDirectory( new File( destinationDir ));
				LiveUpdateDeviceUtils.logDebug("Loading grd/sig pairs from: " + destinationDir + " Security status: " + securityStatus);
				if (securityStatus != 0)
					updateStatus = UpdateStatus.EES_UNTRUSTED_GUARD;
				else {
					// The fixed catalog name inside the archive; it is verified before its
					// contents are parsed.
					securityStatus = verifier.verifyPackage2( new File( destinationDir + "liveupdt.tri" ));
					LiveUpdateDeviceUtils.logDebug("Complete verifying tri file: " + destinationDir + "liveupdt.tri Security status: " + securityStatus);
					if (securityStatus != 0)
						updateStatus = UpdateStatus.EES_UNTRUSTED_TRI;
					else {
						stage = 10; // The TRI should be verified by now so we can up this value.

						File triFile = new File(destinationDir + "liveupdt.tri");
						
		    			// parse tri file to get new seq data...
		    			LiveUpdateDeviceUtils.logDebug("Getting sequence data from:" + triFile.getPath());
		    			List<SequenceEntry> list = parseTriFile( triFile );
		    			
		    			// See what we've got in terms of the new sequence data
		    			if( 0 == list.size() )
		    				updateStatus = UpdateStatus.EES_UNABLE_TO_UNZIP_TRI_FILE;
		    			else if( 1 == list.size() )
		    			{
			    			SequenceEntry entry = list.get(0);
		    				Log.i("LiveUpdate", "New sequence number: " + entry.sequenceNumber + ", old sequence number: " + forComponent.getSequenceNumber()
			    					+ ", sequence type: " + entry.sequenceType);
			    			// Cannot fail on format, since parseTriFile already parsed this same
			    			// string.
			    			sequenceNumber = Long.parseLong(entry.sequenceNumber);
			    			// Only a strictly larger number proceeds; an equal number means
			    			// nothing new.
			    			if( sequenceNumber <= forComponent.getSequenceNumber() )
			    				updateStatus = UpdateStatus.EES_NO_UPDATE;
			    			else
			    			{	
			    				// download the update
				            	final String zipPath = destinationDir + entry.fileName;
				    			reportProgress(context.getString(R.string.liveupdate_download_update));
			    				
				            	updateStatus = downloadFile(zipPath, catalogUrl + entry.fileName);
			    				if( UpdateStatus.OK == updateStatus )
			    				{
			    					// verify the downloaded package, then release the loaded guard data
			    					securityStatus = verifier.verifyPackage2( new File( zipPath ));
			    					LiveUpdateDeviceUtils.logDebug("Complete verifying patch file: " + zipPath + " Security status: " + securityStatus);
			    					// Released before the result is checked, so guard data is
			    					// unloaded on both outcomes.
			    					verifier.unload();
			    					
			    					if (securityStatus != 0) {
			    						updateStatus = UpdateStatus.EES_UNTRUSTED_PACKAGE;
			    					}
			    					else if( !unzipArchive(zipPath, destinationDir)){
			    						updateStatus = UpdateStatus.EES_UNZIP_READ_FAILURE;
			    					}
			    					else
			    					{
							    		stage = 100; // Last step: verified and extracted.
							    		updateStatus = UpdateStatus.OK;
			    					}
			    				}
			    			}
		    			}
		    			else
		    			{	
		    				Log.e("LiveUpdate","Not implemented yet.");
		    				updateStatus = UpdateStatus.EES_INVALID_TRI_FILE;
		    			}
					}
				}
    		}
    	}
    	return updateStatus;
    }
    
	/*
	 * Create an ArrayList of SequenceEntry objects
	 * sequenceNumber - string value corresponding to ItemSeqData key
	 * sequenceType   - string value corresponding to ItemSeqName key
	 * fileName       - string value corresponding to FileName key
	 * Only the complete entry with the highest sequence number is returned.
	*/
	
   private static List<SequenceEntry> parseTriFile( File file ) throws LiveUpdateException {
	   
	   // Starting at 0 means entries with sequence 0 or less are never chosen, giving an empty
	   // list.
	   Long sn = new Long( 0 );
   	   List<SequenceEntry> list = new ArrayList<SequenceEntry>();

   	   SequenceEntry entry = null;
   	   SequenceEntry entryToUse = null;
   	   
   	   String line = null;
   	   try
   	   {
   		   BufferedReader  reader = new BufferedReader(new FileReader( file ), 8192);

   		   while ((( line = reader.readLine()) != null ))
   		   {
   			   // A section header starts a fresh entry; lines before the first header are ignored.
   			   if( ( line.startsWith("[Item") ) || ( line.startsWith("[ExItem") ) )
   			   {
   				   entry = new SequenceEntry();
   			   }

   			   if( null != entry )
   			   {
   				   if( line.startsWith("ItemSeqName") )
   				   {
   					   // The offset skips the 11-character key and one separator character; the
   					   // value is not trimmed.
   					   entry.sequenceType = line.substring( 12 );
   				   }
   				   else if( line.startsWith("ItemSeqData") )
   				   {
   					   entry.sequenceNumber = line.substring( 12 );
   				   }
   				   else if( line.startsWith("FileName") )
   				   {
   					   // Skips the 8-character key and one separator character.
   					   entry.fileName = line.substring( 9 );
   				   }
				   /*
					* If we've read all values of interest
					* and have the higher sequence number
					* of all entries in the tri, save this entry as the one to use later
					*/
   				   if( ( null != entry.sequenceNumber ) &&
   						( null != entry.fileName ) &&
						( null != entry.sequenceType ) )
   				   {
   					   // Runs on every line once an entry is complete, and a tie keeps the earlier
   					   // entry. A non-numeric value throws NumberFormatException out of this
   					   // method.
   					   if( Long.parseLong( entry.sequenceNumber ) > sn )
   					   { 
   						   // Holds the same object, so later lines of that section still update
   						   // it.
   						   entryToUse = entry;
   						   sn = Long.parseLong( entryToUse.sequenceNumber );
   					   }
   				   }
   			   }
   		   } // end of while	

   		   /* 
   		    * If we've picked the one entry to use, add it to our list
   		    */
   		   if( null != entryToUse )
   			   list.add( entryToUse );
   	   }
   	   catch( FileNotFoundException fnfe )
   	   {
   		   LiveUpdateDeviceUtils.logDebug(fnfe.toString());
   		   throw new LiveUpdateException( fnfe );
   	   }
   	   catch (IOException ex) {
   		   LiveUpdateDeviceUtils.logDebug(ex.toString());
		   throw new LiveUpdateException(ex);
   	   }

   	   return list;
   }
    
    /**
     * Extract all the entries from the specified archive to the specified destination folder
     * @param archivePath    - full path to the zip archive we want to extract
     * @param destinationDir - full path to (directory of) the output files from extracting
     */
    
	private boolean unzipArchive(String archivePath, String destinationDir)
	{
		// Open as a ZIP file
	  	ZipFile zipFile = null;
    	BufferedOutputStream out = null;
    	InputStream in = null;
    	
    	try
    	{
	    	zipFile = new ZipFile( archivePath );
	    	
	    	// The canonical base lets the containment check compare resolved paths. Entries such
	    	// as "../x" are rejected before anything is written.
	    	File baseDir = new File( destinationDir ).getCanonicalFile();
	    	
	    	// Iterate over the zip entries                         
	    	Enumeration zipEntries = zipFile.entries();
	    	
	    	byte[] buffer = new byte[8192];
	    	int len;
	    	while( zipEntries.hasMoreElements())
	    	{
	    		// get the next entry
	    		ZipEntry entry = (ZipEntry) zipEntries.nextElement();
	    		
	    		File outFile = new File( destinationDir, entry.getName());
	    		// One escaping entry aborts the whole extraction; files already written stay.
	    		if ( !isInsideDirectory( baseDir, outFile ) )
	    			throw new IOException( "Entry " + entry.getName() + " is outside of " + destinationDir );
	    		
	    		if ( entry.isDirectory() ) {
	    			outFile.mkdirs();
	    			continue;
	    		}
	    		
	    		in = zipFile.getInputStream( entry );

	    		// Ensure that parent directory of output files exist
	    		if ( !outFile.getParentFile().exists() )
	    			outFile.getParentFile().mkdirs();
	    		
	    		// Create an output stream to hold this particular zip entry
	    		out = new BufferedOutputStream( new FileOutputStream ( outFile ));
	    		
	    		// Put the entry into output stream
	    		while ( (len = in.read( buffer )) != -1 )
	    			out.write( buffer, 0, len );
	    		
	    		out.flush(); // Push out all remnants of the data
	    		in.close();
	    		out.close();
	    		LiveUpdateDeviceUtils.logDebug("Entry " + entry.getName() + " has been unzipped successfully!");
	    	}
	    }
	    catch ( Exception ex )
	    {
	    	LiveUpdateDeviceUtils.logDebug(ex.getMessage());
	    	// Callers read this through getErrorMessage once applyUpdate returns a failure status.
	    	errorMessage = ex.getLocalizedMessage();
	    	return false;
	    } finally {
	    	try {
	    		// Closes whatever the failing iteration left open.
	    		if(out != null)
	    			out.close();
	    		if(in != null)
	    			in.close();
	    		if(zipFile != null)
	    			zipFile.close();
	    	} catch(Exception ex) {
	    		LiveUpdateDeviceUtils.logDebug("Close stream error:" + ex.getMessage());
	    	}
	    }
	    
	    return true;
	}
	
	/**
	 * basePath is already canonical. The added separator stops "/data/app2" from matching base
	 * "/data/app".
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		return filePath.startsWith( prefix );
	}
	
}
