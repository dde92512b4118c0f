/*
 * Pools reusable objects on a stack. obtainObject pops one and falls back to the subclass's
 * newObject when pop on the empty stack throws. subList trims a list from the tail down to size,
 * returning each removed element to the pool.
 */
package com.dortevio.cd.noahstat.client.engine;

import java.util.ArrayList;
import java.util.Stack;

public abstract class ObjectFactory {
	protected Stack<Object> mObjects = new Stack<Object>();

	public Object obtainObject() {
		try {
			return (Object) mObjects.pop();
		} catch (Exception e) {
			return newObject();
		}
	}
	public void collectObject(Object object) {
		mObjects.push(object);
	}
	public void subList(ArrayList<?> list, int size) {
		while (list.size() > size) {
			int lastIndex = list.size() - 1;
			collectObject(list.get(lastIndex));
			list.remove(lastIndex);
		}
	}
	protected abstract Object newObject();
}
