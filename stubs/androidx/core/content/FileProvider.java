package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stands in for androidx.core's FileProvider (androidx.core is not on the class path): gives the
 * app's own files content:// URIs that another app, such as the package installer, reads through
 * the grant of the intent that carries them. Instead of a paths XML it serves three roots, named
 * first in the URI path: files (Context.getFilesDir), cache (getCacheDir) and external_files
 * (getExternalFilesDir(null)). Read only.
 */
public class FileProvider extends ContentProvider {
	private static final String[] ROOTS = { "files", "cache", "external_files" };

	private static File root(Context context, String name) {
		if ("files".equals(name)) return context.getFilesDir();
		if ("cache".equals(name)) return context.getCacheDir();
		if ("external_files".equals(name)) return context.getExternalFilesDir(null);
		return null;
	}

	/** The content:// URI of a file under one of the roots; IllegalArgumentException for any other file. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String path = file.getCanonicalPath();
			for (String name : ROOTS) {
				File dir = root(context, name);
				if (dir == null) continue;
				String base = dir.getCanonicalPath() + File.separator;
				if (path.startsWith(base)) {
					return new Uri.Builder().scheme("content").authority(authority).appendPath(name)
							.appendEncodedPath(Uri.encode(path.substring(base.length()), "/")).build();
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve " + file, e);
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + file);
	}

	private File fileOf(Uri uri) throws FileNotFoundException {
		String path = uri.getPath();
		int slash = path == null ? -1 : path.indexOf('/', 1);
		File dir = slash < 0 ? null : root(getContext(), path.substring(1, slash));
		if (dir == null) throw new FileNotFoundException("no root for " + uri);
		try {
			File file = new File(dir, path.substring(slash + 1)).getCanonicalFile();
			if (!file.getPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				throw new SecurityException("outside its root: " + uri);
			}
			return file;
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = fileOf(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		String[] columns = projection != null ? projection
				: new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		// Requested columns other than the two known ones stay in this stub with null values,
		// whereas androidx drops them.
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) row[i] = file.getName();
			else if (OpenableColumns.SIZE.equals(columns[i])) row[i] = file.length();
		}
		MatrixCursor cursor = new MatrixCursor(columns, 1);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Any mode other than "r" throws here, whereas androidx opens write modes too.
		if (!"r".equals(mode)) throw new SecurityException("read only: " + uri);
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Throws in this stub, whereas androidx deletes the file and returns 1 or 0.
		throw new UnsupportedOperationException("read only");
	}
}
