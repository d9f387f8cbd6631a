/*
 * Holds a property-list tree in which each node has a type, an optional key and a value. A dict or
 * array keeps its children as a singly linked chain: value points at the first child, and each
 * child's next points at its sibling. Lookups walk that chain by key, by slash-separated key path
 * or by index. The cut methods unlink a child and return it detached, and formPList writes the
 * tree back out as plist XML elements. The typed getters return null whenever the stored type does
 * not match.
 */
package com.telronor.framework.parser;

import java.io.Serializable;

public class PListTreeNode
implements Serializable
{
    
	public static final int TYPE_NODE_DICT  = 0;
	public static final int TYPE_NODE_ARRAY = 1;
    public static final int TYPE_BOOL       = 2;
  public static final int TYPE_STRING     = 3;
	public static final int TYPE_INTEGER    = 4;
	public static final int TYPE_FLOAT      = 5;
	public static final int TYPE_NONE      = -1;

	private static final long serialVersionUID = -2623779342442688730L;

	public int type;                     // type of value 
	
	public String key;                   // key of value

	public Object value;                 // value itself, can be String, Integer, Float, Boolean or PListTreeNode
	                                     // in case of PListTreeNode it can contain Dictionary in it's key/value content
	                                     // or array. If PListTreeNode value is Array now type has to be TYPE_NODE_ARRAY
	
	public PListTreeNode next;           // next item in the chain, if chain exists

	/**
	 * Records where a lookup ended: parent is the container whose value heads the chain, and prev
	 * is the sibling before curr, or null when curr is first. Together they let a caller unlink
	 * curr.
	 */
	private class FindResult
	{
	    public PListTreeNode parent;
	    public PListTreeNode prev;
	    public PListTreeNode curr;
	    
	    public FindResult()
	    {
	        parent = null;
	        prev = null;
	        curr = null;
	    }
	    
	}

    public PListTreeNode(String key, Object value, int type)
	{
		this.key = key;
		this.value = value;
		this.next = null;
		this.type = type;
	}
	
	public final PListTreeNode getChildNode()
	{
		return ((type == TYPE_NODE_DICT) || (type == TYPE_NODE_ARRAY)) ? (PListTreeNode)value : null;
	}
	
	public final String getStringValue()                             
	{
		return (type == TYPE_STRING ) ? (String)value : null;
	}
	
	public final Integer getIntegerValue()                             
	{
		return (type == TYPE_INTEGER) ? (Integer)value : null;
	}
	
	public final Float getFloatValue()                             
	{
		return (type == TYPE_FLOAT ) ? (Float)value : null;
	}

	public final Boolean getBooleanValue()                             
	{
		return (type == TYPE_BOOL) ? (Boolean)value : null;
	}

	/**
	 * Scans this node's direct children in order and stops at the first one with an equal key.
	 * Children with a null key, as array elements usually have, are never matched. On a
	 * non-container node, or when nothing matches, curr comes back null.
	 */
	private final FindResult findChildListItemByKey(String nodeKey)
	{
		FindResult findResult = new FindResult();
		if ((type == TYPE_NODE_DICT) || (type == TYPE_NODE_ARRAY))
		{
			findResult.curr = (PListTreeNode)value;
			findResult.parent = this;
			while(findResult.curr != null)
			{
				if ((findResult.curr.key != null) && (findResult.curr.key.equals(nodeKey)))
				{
					return findResult;
				}
				findResult.prev = findResult.curr;
				findResult.curr = findResult.curr.next;
			}
		}
		return findResult;		
	}

	/**
	 * Splits the path on "/" and searches each name inside the previous match. For example,
	 * "app/colors/bg" finds key app among this node's children, then colors inside it, then bg
	 * inside that. The returned parent and prev belong to the final step only.
	 */
	private final FindResult findChildItemByPath(String path)
	{
	    FindResult findResult = new FindResult();
        String nodeNames[] = path.split("/");
        findResult.curr = this;
        for(int i=0; i<nodeNames.length; i++)
        {
            findResult = findResult.curr.findChildListItemByKey(nodeNames[i]);
            if (findResult.curr == null) 
            {
                // Also clears parent and prev, so a failed path never reports a partial position.
                findResult.curr = null;
                findResult.prev = null;
                findResult.parent = null;
                break;
            }                
        }
        return findResult;
	}
	
	public final PListTreeNode getChildItemByPath(String path)
	{
	    return findChildItemByPath(path).curr;
	}

	public final PListTreeNode getChildListItemByKey(String nodeKey)
	{
		return findChildListItemByKey(nodeKey).curr;
	}

    /**
     * The index counts from zero along the chain. With children A, B, C, cutChild(0) makes B the
     * head and returns A with next cleared. An index past the end, or a node that is not a
     * container, returns null.
     */
    public final PListTreeNode cutChild(int index)
    {
        if ((type == TYPE_NODE_DICT) || (type == TYPE_NODE_ARRAY))
        {
            int i = 0;

            PListTreeNode curr = (PListTreeNode) this.value;
            PListTreeNode prev = null;
            while (curr != null)
            {
                if (i == index)
                {
                    if (prev != null)
                    {
                        prev.next = curr.next;
                    }
                    else
                    {
                        this.value = curr.next;
                    }

                    curr.next = null;
                    return curr;
                }
                prev = curr;
                curr = curr.next;

                i++;
            }
        }
        return null;
    }	

	public PListTreeNode cutChildByPath(String path)
	{
	    PListTreeNode node = null;
	    FindResult findResult = findChildItemByPath(path); 
        if (findResult.curr != null) 
        {
            // The matched node heads its chain, so the parent's value must move on to its
            // successor.
            if (findResult.prev == null)
            {
                if (findResult.parent != null)
                {
                    findResult.parent.value = findResult.curr.next;
                }
            }
            else
            {
                findResult.prev.next = findResult.curr.next;
            }                
            findResult.curr.next = null;
            node = findResult.curr;
        }
	    return node; 
	}	

	/**
	 * Walks the chain from its head, so the cost grows with the index.
	 */
	public final PListTreeNode getChildListItem(int index)
	{
		if ((type == TYPE_NODE_DICT) || (type == TYPE_NODE_ARRAY))
		{
			int i = 0;
			PListTreeNode curr = (PListTreeNode)value;
			while(curr != null)
			{
				if (i == index)
				{
					return curr;
				}
				curr = curr.next;
				i++;
			}
		}
		return null;
	}

public final int getChildListSize()
	{
		int size = 0;
		if ((type == TYPE_NODE_DICT) || (type == TYPE_NODE_ARRAY))
		{
			PListTreeNode curr = (PListTreeNode)value;
			while(curr != null)
			{
				size++;
				curr = curr.next;
			}
		}
		return size;
	}	

	private final String getTabsString(int tabs)
	{
		String result = "";
		for (int i = 0; i < tabs; i++)
		{
			result += "\t";
		}
		return result;
	}
	
	private final String writeObject(int tabs, String key, String value)
	{
		// Escapes &, < and > in the text, so "a<b" is written as <string>a&lt;b</string>. The
		// value must not be null.
		return getTabsString(tabs) + "<" + key + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + key + ">";
	}

	/**
	 * Children are indented one tab deeper than the opening tag, and an empty container still
	 * writes both its opening and closing tags.
	 */
	private final String writeNode(int tabs, PListTreeNode node)
	{
		String result = "";
		PListTreeNode valueNode = (PListTreeNode)node.value;
		if (node.type == PListTreeNode.TYPE_NODE_DICT)
		{
			result = (getTabsString(tabs) + "<dict>\n");
		};
		if (node.type == PListTreeNode.TYPE_NODE_ARRAY)
		{
			result = (getTabsString(tabs) + "<array>\n");
		};
		if (valueNode != null) {result += formPListNode(tabs + 1, valueNode);};
		if (node.type == PListTreeNode.TYPE_NODE_DICT)
		{
			result += (getTabsString(tabs) + "</dict>");
		};
		if (node.type == PListTreeNode.TYPE_NODE_ARRAY)
		{
			result += (getTabsString(tabs) + "</array>");
		};
		return result;
	}	

	/**
	 * Writes node and every sibling after it along next, each as an optional <key> line followed
	 * by its value. Booleans become <true/> or <false/>, floats are written with String.valueOf,
	 * and TYPE_NONE nodes write only their key.
	 */
	private final String formPListNode(int tabs, PListTreeNode node)
	{
		String result = "";
		PListTreeNode currItem = node;
		while (currItem != null)	
		{
			if (currItem.key != null) {result += writeObject(tabs, "key", currItem.key) + "\n";};
			if (currItem.type == TYPE_NODE_DICT) {result += writeNode(tabs, currItem) + "\n";};
			if (currItem.type == TYPE_NODE_ARRAY) {result += writeNode(tabs, currItem) + "\n";};
			if (currItem.type == TYPE_STRING) {result += writeObject(tabs, "string", (String)currItem.value) + "\n";};
			if (currItem.type == TYPE_INTEGER) {result += writeObject(tabs, "integer", String.valueOf((Integer)currItem.value)) + "\n";};
			if (currItem.type == TYPE_FLOAT) {result += writeObject(tabs, "real", String.valueOf((Float)currItem.value)) + "\n";};
			if (currItem.type == TYPE_BOOL) {boolean val = (Boolean)currItem.value; result += getTabsString(tabs) + "<" + String.valueOf(val) + "/>\n";};
			currItem = currItem.next;
		}
		return result;	
	}

	/**
	 * Starts from this node, so any siblings of this node are written too. No XML declaration or
	 * plist root element is added.
	 */
	public final String formPList()
	{
		return formPListNode(0, this);	
	}	
}
