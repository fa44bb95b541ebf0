/*
 * Builds a Swing window with a tree of each installed security provider and the services it
 * offers, grouped by service type. For each provider, getNodes is called once per listed type with
 * a set of already placed services. Whatever service no group claims goes under an Other node.
 * Each algorithm node has one child naming its implementing class.
 */
package com.zallenor.utils.crypto;

import java.awt.Dimension;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing program that shows a tree of the JCE providers and their algorithms.
 */
public class ListAlgorithms extends JFrame {
	/**
	 * Builds a group node titled title holding every service of the provider whose type matches
	 * target, ignoring case. Services already in used are skipped, and each matched service is
	 * added to used. Because matching ignores case, mixed-case targets such as KeyManagerFactory
	 * work the same as the lower-case ones. A group with no children is not attached, so a
	 * provider without that type shows no heading for it.
	 */
	private void getNodes(DefaultMutableTreeNode providerNode, Provider provider, Set<Provider.Service> used, String title, String target) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(title);
		for (Provider.Service service : provider.getServices()) {
			if (used.contains(service)) {
				continue;
			}
			String type = service.getType();
			if (target.equalsIgnoreCase(type)) {
				used.add(service);
				DefaultMutableTreeNode algNode = new DefaultMutableTreeNode(service.getAlgorithm());
				node.add(algNode);
				algNode.add(new DefaultMutableTreeNode("class : " + service.getClassName()));
			}
		}
		if (node.getChildCount() != 0) {
			providerNode.add(node);
		}
	}

	/**
	 * Constructs the tree and adds it to this JFrame.
	 */
	private ListAlgorithms() {
		super("JCE Algorithms");

		setDefaultCloseOperation(EXIT_ON_CLOSE);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Providers");
		DefaultTreeModel treeModel = new DefaultTreeModel(root);

		// Security.getProviders returns providers in preference order, so the tree lists them in
		// that order.
		for (Provider provider : Security.getProviders()) {
			DefaultMutableTreeNode providerNode = new DefaultMutableTreeNode(provider);
			root.add(providerNode);
			// A fresh set for each provider, shared by every getNodes call below and by the Other
			// loop. After the listed types have claimed their services, it tells the Other loop
			// which services are left.
			Set<Provider.Service> used = new HashSet<Provider.Service>();

			getNodes(providerNode, provider, used, "Cipher", "cipher");
			getNodes(providerNode, provider, used, "Key Agreement", "keyagreement");
			getNodes(providerNode, provider, used, "Key Generator", "keygenerator");
			getNodes(providerNode, provider, used, "Key Pair Generator", "keypairgenerator");
			getNodes(providerNode, provider, used, "Key Factory", "keyfactory");
			getNodes(providerNode, provider, used, "Secret Key Factory", "secretkeyfactory");
			getNodes(providerNode, provider, used, "Mac", "mac");
			getNodes(providerNode, provider, used, "Message Digest", "messagedigest");
			getNodes(providerNode, provider, used, "Signature", "signature");
			getNodes(providerNode, provider, used, "Algorithm Paramater", "algorithmparameters");
			getNodes(providerNode, provider, used, "Algorithm Paramater Generator", "algorithmparametergenerator");
			getNodes(providerNode, provider, used, "Key Store", "keystore");
			getNodes(providerNode, provider, used, "Secure Random", "securerandom");
			getNodes(providerNode, provider, used, "Certificate Factory", "certificatefactory");
			getNodes(providerNode, provider, used, "Certificate Store", "certstore");
			getNodes(providerNode, provider, used, "Key Manager Factory", "KeyManagerFactory");
			getNodes(providerNode, provider, used, "Trust Manager Factory", "TrustManagerFactory");
			getNodes(providerNode, provider, used, "SSL Context", "SSLContext");
			getNodes(providerNode, provider, used, "Sasl Server Factory", "SaslServerFactory");
			getNodes(providerNode, provider, used, "Sasl Client Factory", "SaslClientFactory");

			// Other Services
			DefaultMutableTreeNode node = new DefaultMutableTreeNode("Other");
			// Lists each service that no group above claimed. The label includes the type, since
			// no group title supplies it here.
			for (Provider.Service service : provider.getServices()) {
				if (used.contains(service)) {
					continue;
				}
				DefaultMutableTreeNode serviceNode = new DefaultMutableTreeNode(service.getType() + " : " +service.getAlgorithm());
				node.add(serviceNode);
				serviceNode.add(new DefaultMutableTreeNode("class : " + service.getClassName()));
			}
			if (node.getChildCount() != 0) {
				providerNode.add(node);
			}
		}

		JTree tree = new JTree(treeModel);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setEditable(false);
		JScrollPane pane = new JScrollPane(tree);
		// pack sizes the frame from this 200 by 200 pixel preferred size of the scroll pane.
		pane.setPreferredSize(new Dimension(200, 200));
		getContentPane().add(pane);
		pack();
	}

	/**
	 * Show JCE Algorithms in a Swing window.
	 */
	public static void main(String[] args) {
		new ListAlgorithms().setVisible(true);
	}
}
