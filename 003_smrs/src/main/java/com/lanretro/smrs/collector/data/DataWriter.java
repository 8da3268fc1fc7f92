/*
 * Builds the binary upload stream from saved collector data, where each piece becomes a record
 * made of a type byte, a length and a payload, written through writeData. writeAllData drives the
 * build. It writes an upload header, then the device record, then every stored package row and
 * runtime row. It ends with a string-index record built from the positive indexes gathered while
 * those rows were parsed. Package rows are stored gzipped by savePackageInformation and unzipped
 * again before writing, so the stream carries raw serialized messages.
 */
package com.lanretro.smrs.collector.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.inventory.InventoryGenerator;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.collector.util.UploadUtils;
import com.lanretro.smrs.model.SmrsData;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.smrs.util.DeviceUtils;
import com.lanretro.smrs.util.SmrsUtils;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class DataWriter {
	
	/**
	 * Type bytes that open each record written by writeData, one per kind of payload; the
	 * string-index code is 0x08 rather than the next value in sequence.
	 */
	public static byte UPLOAD_TYPE = 0x01;
	public static byte PACKAGE_TYPE = 0x02;
	public static byte DEVICE_TYPE = 0x03;
	public static byte RUNTIME_TYPE = 0x04;
	public static byte STRING_INDEX_TYPE = 0x08;
	
	public static byte[] gzip(byte[] data) throws IOException {
		return gzip(data, 0, data.length);
	}
	
	/**
	 * Compresses data[offset, offset+length) into one complete gzip member. close must run before
	 * toByteArray, because it writes the gzip trailer; without it the output would be cut short.
	 * The buffer starts at length bytes only as a size guess.
	 */
	public static byte[] gzip(byte[] data, int offset, int length) throws IOException {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
    	GZIPOutputStream gos = new GZIPOutputStream(bos);
    	gos.write(data, offset, length);
    	gos.flush();
    	gos.close();
    	return bos.toByteArray();
    }
	
	/**
	 * Writes srcFile into destFile as a zip archive holding a single entry named after srcFile, at
	 * compression level 8; closing zos finishes the archive before the finally block closes the
	 * raw streams.
	 */
	public static void zip(File srcFile, File destFile) throws IOException {
        byte[] buffer = new byte[2048];
        int numRead = 0;
        FileInputStream fis = null; 
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            ZipOutputStream zos = new ZipOutputStream(fos);
            zos.setLevel(8);
            zos.putNextEntry(new ZipEntry(srcFile.getName()));
            fis = new FileInputStream(srcFile);
            while ((numRead = fis.read(buffer)) >= 0) {
                zos.write(buffer, 0, numRead);
            }
            zos.flush();
            zos.close();
        } finally {
            if(fis!=null)
                fis.close();
            if(fos!=null)
                fos.close();        
        }
    }
	
	/**
	 * Same copy loop as zip, but produces a plain gzip stream with no entry name; gos.close writes
	 * the gzip trailer.
	 */
	public static void gzip(File srcFile, File destFile) throws IOException {
        byte[] buffer = new byte[2048];
        int numRead = 0;
        FileInputStream fis = null; 
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            GZIPOutputStream gos = new GZIPOutputStream(fos);
            fis = new FileInputStream(srcFile);
            while ((numRead = fis.read(buffer)) >= 0) {
                gos.write(buffer, 0, numRead);
            }
            gos.flush();
            gos.close();
        } finally {
            if(fis!=null)
                fis.close();
            if(fos!=null)
                fos.close();        
        }
    }
	
	/**
	 * Stores one package as a new content provider row whose data column holds the gzipped
	 * serialized message; fillSavedPackageData reverses this when building an upload.
	 */
	public static void savePackageInformation(Context context, SmrsData.AppPackage appPackage) throws IOException {
		byte[] data = gzip(appPackage.toByteArray());
		ContentValues values = new ContentValues();
		values.put(SmrsAndroidPackageData.DATA, data);
		LocalContentProvider
				.getContentProvider(context)
				.insert(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI,
						values);
		
	}
	/**
	 * Keeps the latest device info as a blob under "lastDevice", which fillDeviceData prefers over
	 * a fresh query.
	 */
	public static void saveDeviceInfo(Context context, SmrsData.DeviceInfo device) throws IOException {
		BinaryHandler.writeBinary(context, "lastDevice", device.toByteArray());
	}
	
	/**
	 * Writes at most one device record: the saved copy if there is one, otherwise a freshly
	 * queried one only when imsiChange is true; with neither, the stream gets no device record.
	 */
	private static void fillDeviceData(DataOutputStream o, boolean imsiChange, Context context) throws IOException {
		boolean saved = BinaryHandler.hasBinary(context, "lastDevice");
		if(saved) {
			writeData(o, DEVICE_TYPE, BinaryHandler.readBinary(context, "lastDevice"));
		} else if(imsiChange) {
			writeData(o, DEVICE_TYPE, InventoryGenerator.queryDeviceInfo(context, true).toByteArray());
		}
	}
	
	/**
	 * Writes every saved package row into o as a PACKAGE_TYPE record and adds its positive string
	 * indexes to stringIndex, so writeAllData can send the matching strings.
	 */
	private static void fillSavedPackageData(DataOutputStream o, HashSet<Integer> stringIndex, Context context) throws IOException {
		Cursor c = null; 
		try {
			c = LocalContentProvider.getContentProvider(context).query(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null, null, null);
			if(c != null) {
				int index = c.getColumnIndex(SmrsAndroidPackageData.DATA);
				while(c.moveToNext()) {
					byte[] data = c.getBlob(index);
					try {
						// Starts at twice the compressed size as a guess; the stream grows as
						// needed.
						ByteArrayOutputStream bos = new ByteArrayOutputStream(2*data.length); 
						ByteArrayInputStream bis = new ByteArrayInputStream(data);
						GZIPInputStream gis = new GZIPInputStream(bis);
						
						byte[] buf = new byte[1024];
						
						int n = gis.read(buf);
						while(n >= 0) {
							bos.write(buf,0, n);
							n = gis.read(buf);
						}
						// From here data holds the decompressed message, which is both parsed and
						// written, so the stream carries uncompressed package bytes.
						data = bos.toByteArray();
						SmrsData.AppPackage ap = SmrsData.AppPackage.parseFrom(data);
						addIndex(ap.getInstallerIndex(), stringIndex);
						addIndex(ap.getDigestIndex(), stringIndex);
						addIndex(ap.getNameIndex(), stringIndex);
						addIndex(ap.getPermissionIndexesList(), stringIndex);
						addIndex(ap.getSfHashIndex(), stringIndex);
						
						if(ap.getReceiversCount() > 0) {
							for(SmrsData.AppPackage.Receiver r : ap.getReceiversList()) {
								addIndex(r.getActionIndexesList(), stringIndex);
							}
						}
						
						writeData(o, PACKAGE_TYPE, data);
					} catch (IOException e) {
						SmrsUtils.log(context, 3, "Smrs", "Deserialize saved inventory info fail.", e);
						// Rethrowing stops the whole upload build on one bad row; the cursor is
						// still closed by the finally block.
						throw e;
					}
				}
			}
		} finally {
			if(c != null) 
				c.close();
		}
	}
	
	/**
	 * Index values of zero or below count as unset and are skipped, and the set drops duplicates:
	 * indexes 0, 5, 5 leave just {5}.
	 */
	private static void addIndex(int index, HashSet<Integer> set) {
		if(index > 0) {
			set.add(index);
		}
	}
	private static void addIndex(List<Integer> indices, HashSet<Integer> set) {
		if(indices != null) {
			for(Integer i : indices) {
				if(i > 0) {
					set.add(i);
				}
			}
		}
	}
	
	/**
	 * Collects digest and sfHash indexes from the per-UID entries, crashes and suspicions of one
	 * runtime message; each suspicion can carry several possible indexes.
	 */
	private static void addIndex(SmrsData.RuntimeInfo ri, HashSet<Integer> set) {
		if(ri.getUidRuntimeInfosCount() > 0) {
			for(SmrsData.RuntimeInfo.UIDRuntimeInfo uri : ri.getUidRuntimeInfosList()) {
				addIndex(uri.getDigestIndex(), set);
				addIndex(uri.getSfHashIndex(), set);
			}
		}
		if(ri.getCrashesCount() > 0) {
			for(SmrsData.RuntimeInfo.Crash c : ri.getCrashesList()) {
				addIndex(c.getDigestIndex(), set);
				addIndex(c.getSfHashIndex(), set);
			}
		}
		if(ri.getSuspicionsCount() > 0) {
			for(SmrsData.RuntimeInfo.Suspicion s : ri.getSuspicionsList()) {
				addIndex(s.getPossibleDigestIndexesList(), set);
				addIndex(s.getPossibleSfHashIndexesList(), set);
			}
		}
	}
	
	/**
	 * Mirrors fillSavedPackageData for runtime rows, writing RUNTIME_TYPE records; a null
	 * stringIndex skips index collection.
	 */
	private static void fillSavedRuntimeInfo(DataOutputStream o, HashSet<Integer> stringIndex, Context context) throws IOException {
		Cursor c = null; 
		try {
			c = LocalContentProvider.getContentProvider(context).query(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, null, null, null);
			if(c != null) {
				// Both data classes name this column "data", so the package constant finds the
				// runtime blob column.
				int index = c.getColumnIndex(SmrsAndroidPackageData.DATA);
				c.getCount();
				while(c.moveToNext()) {
					byte[] data = c.getBlob(index);
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream(2*data.length); 
						ByteArrayInputStream bis = new ByteArrayInputStream(data);
						GZIPInputStream gis = new GZIPInputStream(bis);
						
						byte[] buf = new byte[1024];
						
						int n = gis.read(buf);
						while(n > 0) {
							bos.write(buf,0, n);
							n = gis.read(buf);
						}
						data = bos.toByteArray();
						SmrsData.RuntimeInfo ri = SmrsData.RuntimeInfo.parseFrom(data);
						if(stringIndex != null) {
							addIndex(ri, stringIndex);
						}
						
						writeData(o, RUNTIME_TYPE, data);
					} catch (IOException e) {
						SmrsUtils.log(context, 3, "Smrs", "Deserialize saved runtime info fail.", e);
						throw e;
					}
				}
			}
		} finally {
			if(c != null) 
				c.close();
		}
	}
	
	// Record layout: type byte, payload length, payload. Empty payloads are skipped.
	private static void writeData(DataOutputStream o, byte dataType, byte[] data) throws IOException {
		// A 10-byte payload takes 1 + 4 + 10 = 15 bytes, the length being a big-endian int from
		// DataOutputStream; null input also writes nothing, not even the type byte.
		if(data == null || data.length == 0) {
			return;
		}
		o.writeByte(dataType);
		o.writeInt(data.length);
		o.write(data);
	}
	
	/**
	 * Writes the stream in a fixed order: header, device, packages, runtime, string index. The
	 * string index must come last, because its contents are the indexes collected while the
	 * package and runtime records were parsed. The stream is flushed but not closed, so the caller
	 * keeps ownership of it.
	 */
	public static void writeAllData(DataOutputStream o, boolean imsiChange, Context context) throws IOException {
		SmrsData.Upload.Builder ub = SmrsData.Upload.newBuilder();
		if(CollectorSettings.isDebug(context)) {
			ub.setDebug(true);
		}
		ub.setDeviceId(DeviceUtils.getDeviceId(context));
		ub.setUploadedBy(context.getPackageName());			
		ub.setVersion(30310010);
		// The local code is the default time zone's ID, also logged at level 4.
		ub.setLocalCode(TimeZone.getDefault().getID());
		SmrsUtils.log(context, 4, null, "local info:" + TimeZone.getDefault().getID());
		byte[] data = ub.build().toByteArray();
		writeData(o, UPLOAD_TYPE, data);
		HashSet<Integer> stringIndex = new HashSet<Integer>();
		fillDeviceData(o, imsiChange, context);
		// Package and runtime rows are read only when UploadUtils reports stored data of that
		// kind.
		if(UploadUtils.hasInventoryData(context)) {
			fillSavedPackageData(o, stringIndex, context);
		}
		if(UploadUtils.hasRuntimeInfoData(context)) {
			fillSavedRuntimeInfo(o, stringIndex, context);
		}
		
		SmrsData.StringIndex si = StringIndexHelper.toProtobufObj(context, stringIndex);
		// When the helper returns null, no string-index record is written.
		if(si != null) {
			data = si.toByteArray();
			writeData(o, STRING_INDEX_TYPE, data);
		}
		o.flush();
	}
}
