package com.brivolio.mobilegamedata.download;

import java.text.DecimalFormat;

public class FileSizeUtil {

	/**
	 * The size in B, KB, MB or GB, e.g. "512B" or "1.50MB".
	 */
	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		} else {
			return df.format((double) size / 1073741824) + "GB";
		}
	}
}
