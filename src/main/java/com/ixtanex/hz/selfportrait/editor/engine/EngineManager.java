/*
 * Keeps the sessions that EditEngines register and the bitmap that counts as the current photo, in
 * a singleton made on first use. Every method is synchronized on the instance, so sessions may be
 * opened, closed and saved from different threads.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Holds the photo being edited across the editor's panels: each panel edits a copy in its own
 * session, and the photo becomes that copy only when the session is saved.
 */
public class EngineManager {
	private static EngineManager instance = null;

	private final SparseArray<EditEngine.Session> sessions = new SparseArray<EditEngine.Session>();
	private int lastId = 0;
	private Bitmap bitmap = null;

	public static synchronized EngineManager getInstance() {
		if (instance == null)
			instance = new EngineManager();
		return instance;
	}

	synchronized int openSession(EditEngine.Session session) {
		// Pre-increment: the first id is 1, and each new session gets the next number, so no id is
		// handed out twice.
		sessions.put(++lastId, session);
		return lastId;
	}

	synchronized void closeSession(int id) {
		sessions.remove(id);
	}

	/** The session's edit becomes the photo; nothing happens for a closed session. */
	public synchronized void saveSession(int id) {
		EditEngine.Session session = sessions.get(id);
		// Stores the session's bitmap object itself. A session whose engine never called
		// applyState leaves the photo as it was.
		if (session != null && session.bitmap != null)
			bitmap = session.bitmap;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}
}
