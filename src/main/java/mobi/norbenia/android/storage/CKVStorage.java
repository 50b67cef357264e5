package mobi.norbenia.android.storage;

import android.content.Context;

/**
 * Key-value storage on Android's SharedPreferences: a key names a preferences file and a field
 * an entry in it.
 */
public class CKVStorage {
	private final Context mContext;

	public CKVStorage(Context context) {
		mContext = context;
	}

	/** Returns 0 when the field was never stored. */
	public int getIntVal(String sKey, String sField) {
		// Each key is its own private preferences file, and a stored 0 looks the same as a missing
		// field.
		return mContext.getSharedPreferences(sKey, Context.MODE_PRIVATE).getInt(sField, 0);
	}
}
