/*
 * Accepts every directory, and each file whose lower-cased name ends with the stored suffix; the
 * suffix is not lower-cased, so one containing upper-case letters matches no file.
 */
package com.lanretro.monitor.service;

import java.io.File;
import java.io.FileFilter;

final class ExtensionFileFilter implements FileFilter {
	final FileScanService service;
	final String suffix;

	ExtensionFileFilter(final FileScanService service, String suffix2) {
		this.service = service;
		this.suffix = suffix2;
	}

	@Override
	public final boolean accept(final File file) {
		if (file.isDirectory()) {
			return true;
		}

		String name = file.getName().toLowerCase();

		return name.endsWith(suffix);
	}

}
