package com.ericsson.cms.scheduling.ui.server;

import com.ericsson.cms.scheduler.Node;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;

import java.util.List;

/**
 * 
 * Builds the metadata tree to be loaded in the user interface from the data tree provided to scheduling module
 *
 */
public class MetadataTreeConvertor
{
	/**
	 * Returns null for a null list; an empty list gives a tree with no children. Each top-level
	 * node is converted with no parent, so its full name is its own name.
	 */
	public UiMetadataTree convertMetadataTree(final List<Node> metadataTree)
	{
		UiMetadataTree uiMetadataTree = null;
		
		// if the meta data tree is not null
		if (metadataTree != null)
		{
			uiMetadataTree = new UiMetadataTree();
						
			// walk through the metadata tree's children
			for (Node node : metadataTree)
			{
				// convert to ui metadata tree
				UiMetadataTree uiMetadataTreeNode = convert(null, node);
				// add node to ui metadata tree children
				uiMetadataTree.getChildren().add(uiMetadataTreeNode);				
			}
		}
		
		return uiMetadataTree;
	}
	
	/**
	 * Recursive: full names are built top-down, so a child must be converted after its parent's
	 * full name is set. A null node becomes a null child in the list.
	 */
	private UiMetadataTree convert(UiMetadataTree parentUiMetadataTree, final Node node)
	{
		UiMetadataTree uiMetadataTree = null;
		
		// if the node is not null
		if (node != null)
		{
			// create an empty object
			uiMetadataTree = new UiMetadataTree();
			// set name
			uiMetadataTree.setName(node.getName());
			// set display name
			uiMetadataTree.setDisplayName(node.getDisplayName());
			
			// if parent metadata tree is not null
			if (parentUiMetadataTree != null)
			{
				// If the node's name is null, the child keeps the parent's full name unchanged.
				// Full display name is always joined with a dot, so a null display name yields
				// "parent.null".
				String fullName = parentUiMetadataTree.getFullName();
				// if node's name is not null
				if (node.getName() != null)
				{
					// append node's name to the full name with a dot
					fullName = parentUiMetadataTree.getFullName() + "." + node.getName();
				}
				// set metadata full name
				uiMetadataTree.setFullName(fullName);
				// set metadata full display name
				uiMetadataTree.setFullDisplayName(parentUiMetadataTree.getFullDisplayName() + "." + node.getDisplayName());
			}
			else
			{
				// if there is no parent then the full name is the same as the metadata name
				uiMetadataTree.setFullName(node.getName());
				// and the full display name is the same as the metadata display name
				uiMetadataTree.setFullDisplayName(node.getDisplayName());
			}
	
			// if children is not null
			if (node.getChildren() != null)
			{
				// walk through the children
				for (Node childNode : node.getChildren())
				{					
					// convert to child metadata tree
					UiMetadataTree childUiMetadataTree = convert(uiMetadataTree, childNode);
					// add child metadata tree to metadata tree's children
					uiMetadataTree.getChildren().add(childUiMetadataTree);			
				}							
			}
		}
		
		return uiMetadataTree;
	}
}
