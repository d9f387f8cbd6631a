/*
 * Holds a growing list of objects, each tagged with an owner; a null owner marks an object as
 * free. Callers register objects, claim the first free one for an owner and later release
 * everything that owner holds.
 */
package com.telronor.application.datasatellite;

import java.util.ArrayList;

public class ObjectsPool<T> {
	
	private static class Tuple<T> {
		public T object;
		public Object owner;
	}
	
	private ArrayList<Tuple<T>> objects = new ArrayList<Tuple<T>>();
	
	public ObjectsPool() {}
	
	public void addObject(Object owner, T object) {
		Tuple<T> tuple = new Tuple<T>();
		tuple.owner = owner;
		tuple.object = object;
		objects.add(tuple);
	}
	
	public T getFreeObject(Object owner) {
		T object = null;
		for(Tuple<T> tuple : objects) {
			// if is available:
			if(tuple.owner == null) {
				tuple.owner = owner;
				object = tuple.object;
				break; // <-- stop seeking
			}
		}
		return object;
	}
	
	/**
	 * Owners are compared by identity, and every entry held by that owner is released, not just
	 * the first.
	 */
	public void freeObject(Object owner) {
		for(Tuple<T> tuple : objects) {
			if(tuple.owner == owner) {
				tuple.owner = null;
			}
		}
	}
	
	public int getObjectsCount() {
		return objects.size();
	}
	
	public T getObjectByIndex(int index) {
		return objects.get(index).object;
	}
}
