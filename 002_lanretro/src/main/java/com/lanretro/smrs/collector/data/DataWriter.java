/*
 * Builds one binary upload stream out of type-tagged records, and offers gzip and zip helpers for
 * byte arrays and files. writeAllData writes the records in a fixed order: an Upload header, a
 * device record, the saved package records and saved runtime records read back from
 * LocalContentProvider, and then a string-index record. Package and runtime rows are stored
 * gzip-compressed and are decompressed before being written. The string indexes those rows refer
 * to are gathered into one shared HashSet, so the last record covers only indexes seen in this
 * stream. Each record is one type byte, a four-byte length, then the payload.
 */
package com.lanretro.smrs.collector.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.inventory.InventoryGenerator;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.collector.util.UploadUtils;
import com.lanretro.smrs.model.SmrsData.AppPackage;
import com.lanretro.smrs.model.SmrsData.AppPackage.Receiver;
import com.lanretro.smrs.model.SmrsData.DeviceInfo;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo.Crash;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo.Suspicion;
import com.lanretro.smrs.model.SmrsData.RuntimeInfo.UIDRuntimeInfo;
import com.lanretro.smrs.model.SmrsData.StringIndex;
import com.lanretro.smrs.model.SmrsData.Upload;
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
	 * Type tag written as the leading byte of each record by writeData; note the string-index tag
	 * is 8, not 5.
	 */
	public static byte UPLOAD_TYPE = 1;
	public static byte PACKAGE_TYPE = 2;
	public static byte DEVICE_TYPE = 3;
	public static byte RUNTIME_TYPE = 4;
	public static byte STRING_INDEX_TYPE = 8;

	/**
	 * Compress data using gzip
	 */
	public static byte[] gzip(byte[] src) throws IOException {
		return gzip(src, 0, src.length);
	}

	public static byte[] gzip(byte[] src, int offset, int length) throws IOException {
		// The input length is only a starting capacity; the buffer grows if the compressed output
		// is larger.
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
		final GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(src, offset, length);
		gos.flush();
		// close writes the gzip trailer, so toByteArray must run after it or the returned bytes
		// would be incomplete.
		gos.close();
		return bos.toByteArray();
	}

	public static void zip(File src, File dest) throws IOException {
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(dest);
			ZipOutputStream zos = new ZipOutputStream(fos);
			// Deflate level 8 is one step below the maximum of 9.
			zos.setLevel(8);

			// The entry takes only the source file's name, so no directory path is stored in the
			// archive.
			ZipEntry entry = new ZipEntry(src.getName());
			zos.putNextEntry(entry);

			byte[] buffer = new byte[2048];
			fis = new FileInputStream(src);
			while (true) {
				int numRead = fis.read(buffer);
				if (numRead < 0)
					break;
				zos.write(buffer, 0, numRead);
			}
			zos.flush();
			zos.close();
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	public static void gzip(File src, File dest) throws IOException {
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(dest);
			GZIPOutputStream zos = new GZIPOutputStream(fos);

			byte[] buffer = new byte[2048];
			fis = new FileInputStream(src);
			while (true) {
				int numRead = fis.read(buffer);
				if (numRead < 0)
					break;
				zos.write(buffer, 0, numRead);
			}
			zos.flush();
			zos.close();
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Each call inserts one row holding the gzipped protobuf in the "data" column;
	 * fillSavedPackageData reads these rows and reverses the compression.
	 */
	public static void savePackageInformation(Context context, AppPackage pkg)
			throws IOException {
		byte[] buf = gzip(pkg.toByteArray());
		ContentValues cv = new ContentValues();
		cv.put("data", buf);
		LocalContentProvider provider = LocalContentProvider.getContentProvider(context);
		provider.insert(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, cv);
	}

	public static void saveDeviceInfo(Context context, DeviceInfo device)
			throws IOException {
		// Stored under the key "lastDevice", which fillDeviceData checks first.
		BinaryHandler.writeBinary(context, "lastDevice", device.toByteArray());
	}

	/**
	 * A saved device record wins; a fresh query runs only when nothing is saved and
	 * basicDeviceChanged is true, and otherwise no device record is written at all.
	 */
	private static void fillDeviceData(DataOutputStream dos,
			boolean basicDeviceChanged, Context context) throws IOException {
		boolean hasData = BinaryHandler.hasBinary(context, "lastDevice");
		if (hasData) {
			writeData(dos, DEVICE_TYPE,
					BinaryHandler.readBinary(context, "lastDevice"));
		} else if (basicDeviceChanged) {
			DeviceInfo deviceInfo = InventoryGenerator.queryDeviceInfo(context,
					true);
			writeData(dos, DEVICE_TYPE, deviceInfo.toByteArray());
		}
	}

	private static void fillSavedPackageData(DataOutputStream dos, HashSet<Integer> indexes, Context context) throws IOException {
		LocalContentProvider provider = LocalContentProvider.getContentProvider(context);
		Cursor c = provider.query(
				SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null,
				null, null);
		if (c != null) {
			try {
				int index = c.getColumnIndex("data");
				while (c.moveToNext()) {
					byte[] buf = c.getBlob(index);

					try {
						// Capacity guesses twice the compressed size; it grows as needed.
						ByteArrayOutputStream unzipBos = new ByteArrayOutputStream(buf.length * 2);
						ByteArrayInputStream bis = new ByteArrayInputStream(buf);
						GZIPInputStream zis = new GZIPInputStream(bis);
						byte[] zipBuf = new byte[1024];
						// read returns -1 at end of stream, which ends the loop; a read of 0 bytes
						// keeps looping.
						int byteNum = zis.read(zipBuf);
						while (byteNum >= 0) {
							unzipBos.write(zipBuf, 0, byteNum);
							byteNum = zis.read(zipBuf);
						}
						// buf now holds the decompressed bytes, so the written record carries the
						// plain protobuf rather than the stored gzip form.
						buf = unzipBos.toByteArray();
						AppPackage pkg = AppPackage.parseFrom(buf);

						// Collects every string index this package refers to, so the final
						// string-index record can cover them.
						addIndex(pkg.getInstallerIndex(), indexes);
						addIndex(pkg.getDigestIndex(), indexes);
						addIndex(pkg.getNameIndex(), indexes);
						addIndex(pkg.getPermissionIndexesList(), indexes);
						addIndex(pkg.getSfHashIndex(), indexes);
						if (pkg.getReceiversCount() > 0) {
							for (Receiver re : pkg.getReceiversList()) {
								addIndex(re.getActionIndexesList(), indexes);
							}
						}

						writeData(dos, PACKAGE_TYPE, buf);
					} catch (IOException e) {
						SmrsUtils.log(context, Log.DEBUG, "Smrs", "Deserialize saved inventory info fail.", e);
						// Rethrowing stops the whole stream partway, after earlier records have
						// already gone to dos.
						throw e;
					}
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Only positive values count; 0 and negatives are treated as unset, e.g. an installer index of
	 * 0 adds nothing.
	 */
	private static void addIndex(int index, HashSet<Integer> indexes) {
		if (index > 0) {
			indexes.add(index);
		}
	}

	/**
	 * A null list adds nothing; each element must be positive to be added.
	 */
	private static void addIndex(List<Integer> indexes, HashSet<Integer> indexList) {
		if (indexes != null) {
			for (Integer i : indexes) {
				if (i > 0) {
					indexList.add(i);
				}
			}
		}
	}

	/**
	 * Gathers digest and sfHash indexes from the per-UID entries, crashes and suspicions of one
	 * runtime record into the shared set.
	 */
	private static void addIndex(RuntimeInfo rtInfo, HashSet<Integer> indexes) {
		if (rtInfo.getUidRuntimeInfosCount() > 0) {
			for (UIDRuntimeInfo rt : rtInfo.getUidRuntimeInfosList()) {
				addIndex(rt.getDigestIndex(), indexes);
				addIndex(rt.getSfHashIndex(), indexes);
			}
		}

		if (rtInfo.getCrashesCount() > 0) {
			for (Crash crash : rtInfo.getCrashesList()) {
				addIndex(crash.getDigestIndex(), indexes);
				addIndex(crash.getSfHashIndex(), indexes);
			}
		}
		if (rtInfo.getSuspicionsCount() > 0) {
			for (Suspicion suspicion : rtInfo.getSuspicionsList()) {
				addIndex(suspicion.getPossibleDigestIndexesList(), indexes);
				addIndex(suspicion.getPossibleSfHashIndexesList(), indexes);
			}
		}
	}

	private static void fillSavedRuntimeInfo(DataOutputStream dos, HashSet<Integer> indexes, Context context) throws IOException {
		LocalContentProvider provider = LocalContentProvider.getContentProvider(context);
		Cursor c = provider.query(
				SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, null,
				null, null);
		if (c != null) {
			try {
				int columnIndex = c.getColumnIndex("data");
				c.getCount();
				while (c.moveToNext()) {
					byte[] buf = c.getBlob(columnIndex);
					try {
						ByteArrayOutputStream unzipBos = new ByteArrayOutputStream(buf.length * 2);
						ByteArrayInputStream bis = new ByteArrayInputStream(buf);
						GZIPInputStream zis = new GZIPInputStream(bis);
						byte[] zipBuf = new byte[1024];
						int byteNum = zis.read(zipBuf);
						while (byteNum > 0) {
							unzipBos.write(zipBuf, 0, byteNum);
							byteNum = zis.read(zipBuf);
						}
						buf = unzipBos.toByteArray();
						RuntimeInfo rt = RuntimeInfo.parseFrom(buf);
						// writeAllData always passes a non-null set, so this check matters only
						// for other callers.
						if (indexes != null) {
							addIndex(rt, indexes);
						}
						writeData(dos, RUNTIME_TYPE, buf);
					} catch (IOException e) {
						SmrsUtils.log(context, Log.DEBUG, "Smrs", "Deserialize saved runtime info fail.", e);
						throw e;
					}
				}
			} finally {
				c.close();
			}
		}
	}

	private static void writeData(DataOutputStream dos, byte wType, byte[] buf)
			throws IOException {
		// Null or empty payloads produce no record at all, not a zero-length one.
		if (buf == null || buf.length == 0)
			return;
		dos.writeByte(wType);
		// DataOutputStream writes the length big-endian; e.g. a 300-byte package payload becomes
		// 0x02, 00 00 01 2C, then the 300 bytes.
		dos.writeInt(buf.length);
		dos.write(buf);
	}

	/**
	 * The caller owns dos; it is flushed but not closed here.
	 */
	public static void writeAllData(DataOutputStream dos,
			boolean basicDeviceChanged, Context context) throws IOException {
		Upload.Builder builder = Upload.newBuilder();
		// Debug is set only when on; otherwise the field is left unset in the Upload message.
		if (CollectorSettings.isDebug(context)) {
			builder.setDebug(true);
		}
		builder.setDeviceId(DeviceUtils.getDeviceId(context));
		builder.setUploadedBy(context.getPackageName());
		builder.setVersion(30320013);
		builder.setLocalCode(TimeZone.getDefault().getID());
		builder.setInstalledAppCount(getInstalledAppCount(context));
		SmrsUtils.log(context, Log.INFO, null, "local info:" + TimeZone.getDefault().getID());
		byte[] buf = builder.build().toByteArray();
		writeData(dos, UPLOAD_TYPE, buf);

		// One set is shared by the package and runtime fills, so duplicate indexes across records
		// are stored once.
		HashSet<Integer> indexes = new HashSet<Integer>();
		fillDeviceData(dos, basicDeviceChanged, context);
		// The provider is queried only when UploadUtils reports saved data of that kind.
		if (UploadUtils.hasInventoryData(context)) {
			fillSavedPackageData(dos, indexes, context);
		}
		if (UploadUtils.hasRuntimeInfoData(context)) {
			fillSavedRuntimeInfo(dos, indexes, context);
		}

		// Built after both fills so the set is complete; a null result means no string-index
		// record is written.
		StringIndex index = StringIndexHelper.toProtobufObj(context, indexes);
		if (index != null) {
			buf = index.toByteArray();
			writeData(dos, STRING_INDEX_TYPE, buf);
		}
		dos.flush();
	}

	private static int getInstalledAppCount(Context context) {
		PackageManager pm = context.getPackageManager();
		// Flags 0 requests no extra package details; only the list size is used.
		List<PackageInfo> list = pm.getInstalledPackages(0);
		return list.size();
	}
}
