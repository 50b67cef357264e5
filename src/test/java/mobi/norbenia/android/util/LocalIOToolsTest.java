package mobi.norbenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalIOToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appendsOverwritesAndLoads() {
		String dir = new File(tmp.getRoot(), "logs").getPath();
		assertNull(LocalIOTools.LoadFromFile(dir + "/a.txt"));
		assertTrue(LocalIOTools.appendByte2File(dir, "a.txt", "ab\n".getBytes()));
		assertTrue(LocalIOTools.appendByte2File(dir, "a.txt", "cd".getBytes()));
		assertEquals("abcd", LocalIOTools.LoadFromFile(dir + "/a.txt"));
		assertTrue(LocalIOTools.coverByte2File(dir, "a.txt", "new".getBytes()));
		assertEquals("new", LocalIOTools.LoadFromFile(dir + "/a.txt"));
	}
}
