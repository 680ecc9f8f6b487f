/*
 * Keeps one ActivityController per child id, plus the id started last. startActivity pauses the
 * shown child before building or resuming the next one. getCurrentActivity, getCurrentId and
 * getActivity answer from that map, and HostActivityGroup relies on them.
 */
package jp.quatenex.webtoon.android.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Starts an ActivityGroup's child activities with Robolectric, as ActivityThread.startActivityNow
 * can't on this host: the child gets the group as its parent and is brought to the resumed state.
 * A child already started under the same id is resumed again and keeps its window.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	@RealObject
	private LocalActivityManager manager;

	/**
	 * Entries are never removed, so a child's controller lives as long as this manager.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// The pause happens only when switching to another id; starting the shown id again leaves
		// it resumed.
		ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
		ActivityController<? extends Activity> child = children.get(id);
		if (current != null && current != child) {
			current.pause();
		}
		if (child == null) {
			child = build(intent);
			children.put(id, child);
			// The parent is set before create, so the child already has the group as its parent in
			// onCreate.
			setParent(child.get());
			child.create().start().postCreate(null).resume();
		} else if (current != child) {
			child.resume();
		}
		currentId = id;
		return child.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> build(Intent intent) {
		try {
			// The intent must name its component explicitly, because the class is loaded by that
			// name.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void setParent(Activity child) {
		try {
			// Copies the manager's own mParent, the group, into the child's Activity.mParent
			// field.
			Field parent = Activity.class.getDeclaredField("mParent");
			parent.setAccessible(true);
			Field host = LocalActivityManager.class.getDeclaredField("mParent");
			host.setAccessible(true);
			parent.set(child, host.get(manager));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null until a first child has been started.
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}
}
