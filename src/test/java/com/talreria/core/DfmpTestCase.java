package com.talreria.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListAdapter;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;
import com.talreria.core.model.ContentHeader;

import com.talreria.dfmp.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Runs a test against the DFMP stand-in, serving a copy of the sample content (stubs/sample)
 * that the test may change, with the app's server setting pointed at it.
 */
public abstract class DfmpTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected ContentServer server;
	protected File content;
	protected FragmentTabsPager pager;
	protected ActivityController<? extends FragmentTabsPager> controller;

	@Before
	public void startServer() throws Exception {
		content = folder.newFolder("dfmp");
		Path sample = Paths.get("stubs/sample");
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				Path target = content.toPath().resolve(sample.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
		server = new ContentServer(content);
		server.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(BaseAppHelper.DFMP_URL, server.getUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Writes a document of the stand-in's content, e.g. "content/x.xml", as a plist dict body.
	 */
	protected void write(String name, String dictBody) throws Exception {
		Files.write(new File(content, name).toPath(), ("<plist><dict>" + dictBody + "</dict></plist>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Replaces the first occurrence of the text in a document of the stand-in's content, e.g.
	 * "configuration.xml".
	 */
	protected void replace(String name, String text, String replacement) throws Exception {
		Path document = new File(content, name).toPath();
		String xml = new String(Files.readAllBytes(document), StandardCharsets.UTF_8);
		int at = xml.indexOf(text);
		assertTrue(text, at >= 0);
		Files.write(document, (xml.substring(0, at) + replacement + xml.substring(at + text.length())).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Starts the app from its launcher and returns the main screen's list fragment once its
	 * category is shown.
	 */
	protected CursorLoaderListFragment startApp() throws Exception {
		final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		Intent main = shadowOf(splash).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(FragmentTabsPager.class), main);
		pager = controller.setup().get();
		return shownList(pager);
	}

	/**
	 * The list fragment of the screen (on a tablet, the drawer's), once its category is shown.
	 */
	public static CursorLoaderListFragment shownList(final FragmentActivity activity) throws Exception {
		final int container = activity instanceof TabletFragmentTabsPager ? R.id.drawer : R.id.fragment_container;
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) instanceof CursorLoaderListFragment
				&& ((CursorLoaderListFragment) activity.getSupportFragmentManager().findFragmentById(container))
						.getExpandableListView().getExpandableListAdapter() != null);
		return (CursorLoaderListFragment) activity.getSupportFragmentManager().findFragmentById(container);
	}

	/**
	 * Taps the list's entry of that CID, as the user does.
	 */
	public static void click(CursorLoaderListFragment list, String cid) {
		ExpandableListAdapter adapter = list.getExpandableListView().getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				if (cid.equals(((ContentHeader) adapter.getChild(group, child)).getCid())) {
					list.onChildClick(list.getExpandableListView(), null, group, child, child);
					return;
				}
			}
		}
		fail("no entry " + cid);
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
