package Utilities;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A panel holding a tree of user objects in a scroll pane. New objects go under the selected
 * node, or under the root when nothing is selected. Subclasses say which rows may be edited and
 * are told when the data or the structure of the tree changes.
 */
public abstract class DynamicTree extends JPanel {
	protected DefaultMutableTreeNode rootNode;

	protected DefaultTreeModel treeModel;

	protected JTree tree;

	protected JScrollPane scrollPane;

	public DynamicTree() {
		super(new GridLayout(1, 1));
		rootNode = new DefaultMutableTreeNode("Root");
		treeModel = new DefaultTreeModel(rootNode);
		treeModel.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				fireDataChanged(false);
			}

			public void treeNodesInserted(TreeModelEvent e) {
			}

			public void treeNodesRemoved(TreeModelEvent e) {
			}

			public void treeStructureChanged(TreeModelEvent e) {
			}
		});
		tree = new JTree(treeModel) {
			public boolean isPathEditable(TreePath path) {
				return myEditCheck(path);
			}
		};
		tree.setEditable(true);
		tree.setShowsRootHandles(true);
		scrollPane = new JScrollPane(tree);
		add(scrollPane);
	}

	/** Removes every node but the root. */
	public void clear() {
		rootNode.removeAllChildren();
		treeModel.reload();
	}

	/** The selected node, or the root when nothing is selected. */
	public DefaultMutableTreeNode getCurrentNode() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return rootNode;
		}
		return (DefaultMutableTreeNode) path.getLastPathComponent();
	}

	/** Adds the object under the selected node (or the root) and makes it visible. */
	public DefaultMutableTreeNode addObject(Object child) {
		return addObject(getCurrentNode(), child);
	}

	/** Adds the object under the root and selects it, so that the next addObject nests under it. */
	public DefaultMutableTreeNode addRootChild(Object child) {
		DefaultMutableTreeNode node = addObject(rootNode, child);
		tree.setSelectionPath(new TreePath(node.getPath()));
		return node;
	}

	private DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
		treeModel.insertNodeInto(node, parent, parent.getChildCount());
		tree.scrollPathToVisible(new TreePath(node.getPath()));
		return node;
	}

	/** Whether the row at this path may be edited. */
	public abstract boolean myEditCheck(TreePath path);

	/** The values in the tree changed; accum is true when a new result row was added. */
	public abstract void fireDataChanged(boolean accum);

	/** Nodes were added, removed or moved. */
	public abstract void fireStructureChanged();
}
