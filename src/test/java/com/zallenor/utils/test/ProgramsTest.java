/*
 * The first test captures System.out while TestMD5.main runs, compares everything printed with a
 * fixed hex digest, and restores the real stream in all cases. The second runs
 * ListAlgorithms.main, finds its shown window by title, walks the Swing components to the JTree,
 * and checks the model: one child per installed security provider, and under SunJCE a first group,
 * Cipher, that lists AES.
 */
package com.zallenor.utils.test;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Security;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import com.zallenor.utils.crypto.ListAlgorithms;

/**
 * UTIL-5: the two programs, run through their main methods. ListAlgorithms needs a display (the
 * README's test command runs under xvfb-run).
 */
public class ProgramsTest {

	@Test
	public void testMD5PrintsTheDigestOfItsFixedString() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The comparison below is exact, so the printed text must carry no trailing newline.
		System.setOut(new PrintStream(printed, true));
		try {
			TestMD5.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("7a981765f6326c0de91938008bf1f138", printed.toString());
	}

	/**
	 * Depth-first search that returns the first JTree found, or null when the component holds
	 * none.
	 */
	private static JTree findTree(Component c) {
		if (c instanceof JTree) {
			return (JTree) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JTree tree = findTree(child);
				if (tree != null) {
					return tree;
				}
			}
		}
		return null;
	}

	@Test
	public void listAlgorithmsShowsEachProviderWithItsGroups() throws Exception {
		ListAlgorithms.main(new String[0]);
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			// isShowing skips frames that exist but are not visible; if several match, the last
			// one wins.
			if ("JCE Algorithms".equals(f.getTitle()) && f.isShowing()) {
				frame = (JFrame) f;
			}
		}
		assertNotNull("window not shown", frame);
		try {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) findTree(frame).getModel().getRoot();
			assertEquals(Security.getProviders().length, root.getChildCount());
			DefaultMutableTreeNode sunJce = null;
			for (Object p : Collections.list(root.children())) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) p;
				if (node.getUserObject() == Security.getProvider("SunJCE")) {
					sunJce = node;
				}
			}
			DefaultMutableTreeNode cipher = (DefaultMutableTreeNode) sunJce.getFirstChild();
			assertEquals("Cipher", cipher.getUserObject());
			boolean aes = false;
			for (Object alg : Collections.list(cipher.children())) {
				aes |= "AES".equals(((DefaultMutableTreeNode) alg).getUserObject());
			}
			assertTrue(aes);
		} finally {
			frame.dispose();
		}
	}
}
