/*
 * Declares native XML functions from the curltest library that pass buffers, parsed documents and
 * nodes between Java and C as int values. Java keeps no state here; each method only forwards its
 * arguments to the native side.
 */
package com.telronor.framework;

public class LibXmlDocking 
{
	/**
	 * Helper class. Facilitates access to Java-C bridge for
	 * working with XML DOM.
	 */
	
	public static native int createBufferFromJavaBytes(byte[] bytes);
	public static native int getBufferSize(int xml_buffer_pointer);
	public static native int getParsedTree(int xml_buffer_pointer);
	
	public static native int hasChildren(int node_pointer);
    public static native short getFirstChildNodeType(int node_pointer);
    public static native String getNodeName(int node_pointer);
    
    public static native short getNodeType(int node_pointer);    
    public static native String getNodeValue(int node_pointer);
    public static native String getAttributeValueByName(int node_pointer, String attr_name);    
    
    public static native int getFirstChildId(int node_pointer);
    public static native int getNextSiblingId(int node_pointer);
    
    public static native void freeDoc(int doc_pointer);
    public static native void deleteBuffer(int xml_buffer_pointer);
   
    public static native int getFirstElementByTagName(int nodePointer, String tagName);
    
    static {
		// The library loads when the class first initializes, before any native method here can
		// run; CUrlDocking loads the same library.
		System.loadLibrary("curltest");
    }
}
