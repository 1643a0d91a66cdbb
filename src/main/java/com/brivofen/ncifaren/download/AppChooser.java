/*
 * Opens a file in another app through a chooser, with a MIME type chosen from the file's
 * extension.
 */
package com.brivofen.ncifaren.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用能查看该类型文件的应用打开文件
 */
public class AppChooser {

	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		Intent chooser = Intent.createChooser(intent, "打开方式");
		// NEW_TASK lets a Context that is not an activity start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	private static String getMimeType(String name) {
		// Takes the text after the last dot, lowercased; a name with no dot yields the whole name,
		// e.g. README gives readme.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		// Unknown extensions fall back to the wildcard type, so any viewer can be offered.
		return type == null ? "*/*" : type;
	}
}
